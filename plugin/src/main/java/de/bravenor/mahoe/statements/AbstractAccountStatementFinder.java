package de.bravenor.mahoe.statements;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.MahoeKontoauszugPDF;
import de.bravenor.mahoe.web.WebAccountInformation;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.jameica.hbci.MetaKey;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Kontoauszug;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.kapott.hbci.GV_Result.GVRKontoauszug;

public abstract class AbstractAccountStatementFinder<C, I extends WebAccountInformation> {

	/** Account information */
	protected final I accountInfo;
	
	/** The web client used for downloading account statements */
	protected final C webClient;
	
	/** Encapsulates all PDFs of the account statements */
	private final List<MahoeKontoauszugPDF> accountStatements = new ArrayList<>();

	/** The download date of the previous account statement calculated from the last download date and a specific minus days */
	protected final Date lastStatementDate;
	
	/** Indicates that search has already run */
	private boolean searchExecuted;
	
	/**
	 * Creates an AbstractAccountStatementFinder instance.
	 * 
	 * @param webClient WebClient used to download account statements.
	 * @param accountInfo Account information and informations where account statements will be saved.
	 */
	public AbstractAccountStatementFinder(final C webClient, final I accountInfo) {
		this.accountInfo = accountInfo;
		this.webClient = webClient;
		// Must come after accountInfo is assigned, because getLastDownloadDate reads it.
		lastStatementDate = getLastDownloadDate();
	}

	/**
	 * Calls the extracting of account statements provided by the implementing class.
	 * @throws WebSiteException 
	 */
	public void findStatements() throws WebSiteException {
		startSearch();
		// Set only when startSearch returns without throwing.
		searchExecuted = true;
	}

	/**
	 * Returns all extracted account statements.
	 * 
	 * @return All account statements.
	 */
	public List<MahoeKontoauszugPDF> getSheets() {
		// Returns the live list, not a copy.
		return this.accountStatements;
	}
	
	/**
	 * Returns true when the the search action was executed.
	 * @return true when the search was executed otherwise false.
	 */
	public boolean isSearchExecuted() {
		return searchExecuted;
	}

	/**
	 * Adds one account statement to the list of extracted account statements.
	 * 
	 * @param statementInfo Information found.
	 * @param data Data source as byte array.
	 */
	protected void addStatement(final MahoeAccountStatement statementInfo, final byte[] data)
			throws RemoteException {

		// Without a createDate, getYear and getNumber would fail when setting the calendar time.
		if (!statementInfo.isComplete()) {
			throw new RemoteException(I18N.tr("AbstractAccountStatementFinder.statementInfoIncomplete"));
		}

		Kontoauszug auszug = (Kontoauszug) Settings.getDBService().createObject(Kontoauszug.class, null);
		auszug.setErstellungsdatum(statementInfo.getCreateDate());
		auszug.setFormat(GVRKontoauszug.Format.PDF.getCode());
		Calendar cal = new GregorianCalendar();
		cal.setTime(statementInfo.getCreateDate());
		auszug.setJahr(statementInfo.getYear());
		auszug.setNummer(statementInfo.getNumber());
		auszug.setKonto(accountInfo.getKonto());
		auszug.setName1(statementInfo.getName1());
		auszug.setName2(statementInfo.getName2());
		auszug.setName3(statementInfo.getName3());
		auszug.setKommentar(statementInfo.getComment());

		MahoeKontoauszugPDF mahoeAuszug = new MahoeKontoauszugPDF(auszug, data);
		this.accountStatements.add(mahoeAuszug);
	}

	/**
	 * Implementing class must start logging in to the relevant bank website and call for downloading
	 * all relevant account statements.
	 * @throws WebSiteException
	 */
	protected abstract void startSearch() throws WebSiteException;

	/**
	 * Calculates the download date for the previous account statement.
	 * 
	 * @return The download date for the previous account statement.
	 */
	private Date getLastDownloadDate() {
		// The epoch start is kept when there is no account or no last download, or when reading or
		// parsing fails.
		Date date = new Date(0);
		Konto kto = this.accountInfo.getKonto();
		// without an account the epoch start is used
		if (kto != null) {
			try {
				String dateString = MetaKey.KONTOAUSZUG_INTERVAL_LAST.get(kto);
				// The download period in days defaults to 90 when the account has no such meta
				// entry.
				int downloadPeriod = Integer.parseInt(kto.getMeta("Abrufzeitraum Kontoauszuege", "90"));
				if (dateString != null) {
					// Converting to LocalDate drops the time of day.
					LocalDate localdate = Utils.convertTextToLocalDate(dateString, "dd.MM.yyyy HH:mm");
					localdate = localdate.minusDays(downloadPeriod);
					date = Utils.localDateToDate(localdate);
				}
			} catch (RemoteException | DateTimeParseException | NumberFormatException e) {
				// Logged only, and the epoch default is returned.
				Logger.error(I18N.tr("AccountStatementFinder.errorGetingLastDownloadDate"), e);
			}
		}
		return date;
	}
}
