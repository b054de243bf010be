/*
 * Runs a job that downloads account-statement PDFs from a bank web site and stores the new ones.
 * execute follows the same flow as the transaction job: read the account from "ctx.entity", get
 * the site via getWebSite, log in if needed and fetch account information. It then calls
 * handleAccountSheets, which asks the site for statements and skips any already stored with the
 * same fields. Each new statement is stored, its PDF data is passed to KontoauszugPdfUtil and an
 * ImportMessage is sent. Afterwards the download time is recorded on the account. Subclasses
 * supply getWebSite, which must assign webSite, and login.
 */
package de.bravenor.mahoe.jobs;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.MahoeKontoauszugPDF;
import de.bravenor.mahoe.web.WebAccountInformation;
import de.bravenor.mahoe.web.WebSite;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.datasource.GenericIterator;
import de.willuhn.jameica.hbci.MetaKey;
import de.willuhn.jameica.hbci.messaging.ImportMessage;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Kontoauszug;
import de.willuhn.jameica.hbci.server.KontoauszugPdfUtil;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJobKontoauszugPdf;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.rmi.RemoteException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

public abstract class AbstractMahoeSynchronizeJobKontoauszugPdf<I extends WebAccountInformation>
		extends SynchronizeJobKontoauszugPdf implements InterfaceMahoeSynchronizeJob {

	/**
	 * Check, if an account statement is already saved in the database.
	 *
	 * @param newStatement
	 *            the account statement
	 * @return {@code true} is in database and {@code false} if not
	 */
	private static boolean isDoubleEntry(final Kontoauszug newStatement) {
		// Loads this account's stored statements whose creation date equals the new statement's
		// and stops at the first one statementsEqual accepts. A RemoteException is only logged and
		// yields false, so the statement is then treated as new.
		boolean isDouble = false;
		try {
			final Konto account = newStatement.getKonto();
			final GenericIterator<Kontoauszug> existingStatemets = KontoauszugPdfUtil.getList(account,
					newStatement.getErstellungsdatum(), newStatement.getErstellungsdatum(), false, true);
			while (existingStatemets.hasNext() && !isDouble) {
				final Kontoauszug storedStatemant = existingStatemets.next();
				isDouble = statementsEqual(newStatement, storedStatemant);
			}
		} catch (final RemoteException e) {
			Logger.warn(I18N.tr("TransactionSaver.isDoubleCheckFailed") + e.getMessage());
		}
		return isDouble;
	}

	/**
	 * Two nulls count as the same day and one null against a date does not. Otherwise only the
	 * calendar day is compared, so the same date at 08:00 and at 17:30 matches.
	 */
	private static boolean isSameDay(final Date date1, final Date date2) {
		if (null == date1 && null == date2) {
			return true;
		}
		// The XOR is true when exactly one of the two dates is null.
		if (null == date1 ^ null == date2) {
			return false;
		}
		return DateUtils.isSameDay(date1, date2);
	}

	/**
	 * Null-safe equality: both null gives true, and only obj1 null gives false. Otherwise
	 * obj1.equals decides, which also covers obj2 being null.
	 */
	private static boolean objectEqual(final Object obj1, final Object obj2) {
		if (null == obj1 && null == obj2) {
			return true;
		}
		return obj1 != null && obj1.equals(obj2);
	}

	/**
	 * Two statements are duplicates only if comment, the three names, year and number are equal
	 * and the creation, from and to dates fall on the same days. The first difference returns
	 * false.
	 */
	private static boolean statementsEqual(final Kontoauszug statement1, final Kontoauszug statemant2)
			throws RemoteException {
		if (!objectEqual(statemant2.getKommentar(), statement1.getKommentar())) {
			return false;
		}
		if (!objectEqual(statemant2.getName1(), statement1.getName1())) {
			return false;
		}
		if (!objectEqual(statemant2.getName2(), statement1.getName2())) {
			return false;
		}
		if (!objectEqual(statemant2.getName3(), statement1.getName3())) {
			return false;
		}
		if (!isSameDay(statemant2.getErstellungsdatum(), statement1.getErstellungsdatum())) {
			return false;
		}
		if (!isSameDay(statemant2.getVon(), statement1.getVon())) {
			return false;
		}
		if (!isSameDay(statemant2.getBis(), statement1.getBis())) {
			return false;
		}
		if (!objectEqual(statemant2.getJahr(), statement1.getJahr())) {
			return false;
		}

		if (!objectEqual(statemant2.getNummer(), statement1.getNummer())) {
			return false;
		}
		return true;
	}

	/**
	 * Assigned from the job context at the start of execute and used by the hooks and by
	 * handleAccountSheets.
	 */
	protected transient Konto konto;

	protected transient String kundennummer;
	/**
	 * Must be set by getWebSite before execute dereferences it.
	 */
	protected transient WebSite<I> webSite;
	/**
	 * Fetched after login and passed to getAccountSheets.
	 */
	protected transient I accountInfo;

	protected transient ProgressMonitor monitor;

	protected AbstractMahoeSynchronizeJobKontoauszugPdf() {
		super();
	}

	@Override
	public void execute(final ProgressMonitor monitor, final boolean lastJob) throws Exception {
		this.konto = (Konto) this.getContext("ctx.entity");
		this.monitor = monitor;

		// get account info
		String accountname;
		String kontonummer;
		String iban;
		try {
			this.kundennummer = this.konto.getKundennummer();
			accountname = this.konto.getBezeichnung();
			kontonummer = this.konto.getKontonummer();
			iban = this.konto.getIban();
		} catch (final RemoteException e) {
			throw new ApplicationException(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readAccountInfoFailed"), e);
		}
		Logger.info(
				I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readTransactionLoginfo", kontonummer, kundennummer, iban,
						accountname));

		// This call runs before the try block, so if it throws, the finally-block logoff is not
		// reached.
		this.getWebSite();
		monitor.setPercentComplete(10);

		try {
		// login, if required
		if (this.webSite.isStillLoggedIn()) {
			monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.connectionStillValid"));
		} else {
			monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.startLogin"));
			this.login();// login
			Logger.info(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.loginSuccessful"));
			monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.loginSuccessful"));
		}
		monitor.setPercentComplete(20);

		// update account info
		monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.updateAccountInfo"));
		// Here the information is not written back into the account. It serves only to request the
		// statements.
		this.accountInfo = this.webSite.getAccountInformation();
		monitor.setPercentComplete(30);

		// download account statements
		monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readAccountSheets"));
		// Progress goes from 30 to 80 around this call, and handleAccountSheets sets 90 itself
		// before returning.
		this.handleAccountSheets();
		monitor.setPercentComplete(80);

		} finally {
		// logoff and clean-up if required
		if (lastJob) {
			monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.reachedLastJob"));
			// Only the last job logs off, even after a failure, so earlier jobs leave the session
			// for the next one.
			this.webSite.logoff();
		}
		}

		// complete
		monitor.setPercentComplete(100);
	}

	/**
	 * Create and save the web site access.
	 *
	 * @throws WebSiteException
	 * @throws ApplicationException
	 */
	protected abstract void getWebSite() throws WebSiteException, ApplicationException;

	/**
	 * Fetches the statement list, then stores each one that is not a duplicate. A RemoteException
	 * anywhere in the loop is logged and rethrown as an ApplicationException, ending the job.
	 */
	protected void handleAccountSheets() throws WebSiteException, ApplicationException {
		try {
			List<MahoeKontoauszugPDF> accSheets;
			accSheets = this.getAccoutStatements();
			// One timestamp is taken before the loop, so all statements marked read in this run
			// share the same read time.
			final Date now = new Date();
			for (final MahoeKontoauszugPDF kontoauszugPDF : accSheets) {
				final Kontoauszug ktoauszug = kontoauszugPDF.getAccountStatement();
				Logger.info(I18N.tr("AbstractMahoeSynchronizeJobKontoauszugPdf.saveAccountStatementInfo",
						ktoauszug.getJahr().toString(), ktoauszug.getNummer(), ktoauszug.getErstellungsdatum()));
				if (AbstractMahoeSynchronizeJobKontoauszugPdf.isDoubleEntry(ktoauszug)) {
					Logger.info(I18N.tr("AbstractMahoeSynchronizeJobKontoauszugPdf.accountStatementAlreaydSaved"));
				} else {
					// parseBoolean gives false for an unset value or anything but "true" (ignoring
					// case), so statements stay unread unless the account option is set.
					if (Boolean.parseBoolean(MetaKey.KONTOAUSZUG_MARK_READ.get(this.konto))) {
						ktoauszug.setGelesenAm(now);
					}
					// The record is stored first, and only then is the downloaded PDF data handed
					// to KontoauszugPdfUtil.receive.
					ktoauszug.store();
					KontoauszugPdfUtil.receive(ktoauszug, kontoauszugPDF.getData());
					Application.getMessagingFactory().sendMessage(new ImportMessage(ktoauszug));

					// Adds one protocol entry to the account for each newly saved statement.
					this.konto.addToProtokoll(
							I18N.tr("AbstractMahoeSynchronizeJobKontoauszugPdf.accountStatementsDownloaded"), 1);
				}
			}
			// Stamped after the loop even when every statement was a duplicate, in the form
			// "dd.MM.yyyy HH:mm". getAccoutStatements logs this value at the next run.
			final String nowString = Utils.convertLocalDateTimeToString(LocalDateTime.now(), "dd.MM.yyyy HH:mm");
			MetaKey.KONTOAUSZUG_INTERVAL_LAST.set(konto, nowString);
			monitor.setPercentComplete(90);
		} catch (final RemoteException e) {
			Logger.error(I18N.tr("AbstractMahoeSynchronizeJobKontoauszugPdf.savePdfFailed"), e);
			throw new ApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Login to web site.
	 *
	 * @throws WebSiteException
	 * @throws ApplicationException
	 *
	 */
	protected abstract void login() throws WebSiteException, ApplicationException;

	/**
	 * Logs the last download time stored on the account, then asks the site for the statements. A
	 * RemoteException while reading that value becomes an ApplicationException.
	 */
	private List<MahoeKontoauszugPDF> getAccoutStatements() throws WebSiteException, ApplicationException {
		List<MahoeKontoauszugPDF> statements = new ArrayList<>();
		try {
			Logger.info(I18N.tr("AbstractMahoeSynchronizeJobKontoauszugPdf.lastDownload",
					MetaKey.KONTOAUSZUG_INTERVAL_LAST.get(this.konto)));
			statements = this.webSite.getAccountSheets(this.accountInfo);
		} catch (final RemoteException e) {
			throw new ApplicationException(I18N.tr("AbstractMahoeSynchronizeJobKontoauszugPdf.errorGettingStatements"),
					e);
		}
		return statements;
	}
}
