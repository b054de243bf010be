package de.bravenor.mahoe.statements;

import com.gargoylesoftware.htmlunit.WebClient;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.MahoeKontoauszugPDF;
import de.bravenor.mahoe.web.WebAccountInformation;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.jameica.hbci.HBCI;
import de.willuhn.jameica.hbci.MetaKey;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Kontoauszug;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.kapott.hbci.GV_Result.GVRKontoauszug;

/**
 * A class for finding accountSttatement PDF documents on the Web and put them in the
 * Jameica data base.
 *
 * @param <I> the WebAccountInformation implementation for the specific bank
 */
public abstract class AbstractAccountStatementFinder<I extends WebAccountInformation> {

    /** The account information */
    protected final I accountInfo;

    /** The web client for finding the sheets */
    protected final WebClient webClient;

    /** The list of found statements */
    private final List<MahoeKontoauszugPDF> accountStatements;

    /** Information about the last downloaded date */
    protected final Date lastStatementDate;

    /** Switch to mark the search as finished */
    private boolean searchExecuted;

    /**
     * accountInfo must be assigned before getLastDownloadDate runs, because that method reads the
     * account from it. The date is fixed once per instance.
     */
    public AbstractAccountStatementFinder(WebClient webClient, I accountInfo) {
        this.accountStatements = new ArrayList<MahoeKontoauszugPDF>();
        this.accountInfo = accountInfo;
        this.webClient = webClient;
        lastStatementDate = getLastDownloadDate();
    }

    /**
     * searchExecuted stays false when startSearch throws.
     */
    public void findStatements() throws WebSiteException {
        startSearch();
        searchExecuted = true;
    }

    /**
     * @return all found Sheets
     */
    public List<MahoeKontoauszugPDF> getSheets() {
        return this.accountStatements;
    }

    /**
     * @return information, if the search was already executed
     */
    public boolean isSearchExecuted() {
        return searchExecuted;
    }

    /**
     * Adds one account statement to the list of found statements but does not
     * persist them.
     *
     * @param statementInfo - the meta information for the account statement
     * @param data - the PDF document as byte array
     * @throws RemoteException
     */
    protected void addStatement(MahoeAccountStatement statementInfo, byte[] data) throws RemoteException {
        // createDate is the only mandatory value, because year and number are derived from it when
        // unset.
        if (!statementInfo.isComplete()) {
            throw new RemoteException(I18N.tr("AbstractAccountStatementFinder.statementInfoIncomplete"));
        }

        // The object is only created in memory here. Nothing is stored until the caller persists
        // the collected statements.
        Kontoauszug auszug = (Kontoauszug)Settings.getDBService().createObject(Kontoauszug.class, null);

        auszug.setErstellungsdatum(statementInfo.getCreateDate());
        auszug.setFormat(GVRKontoauszug.Format.PDF.getCode());
        Calendar cal = new GregorianCalendar();
        cal.setTime(statementInfo.getCreateDate());

        // These fall back to the create date's year and month when not set explicitly.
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
     * Starts the search in the Web site
     * @throws WebSiteException
     */
    protected abstract void startSearch() throws WebSiteException;

    /**
     * Retrieves the *last download date* meta tag from the current account.
     * If there is no *last download date* tag, the 01.01.1970 will be
     * used as the last download date, so that we can be sure to download all
     * available account statements!
     *
     * @return the last downloaded date
     */
    private Date getLastDownloadDate() {
        // The epoch is the fallback, so with no account or no stored date every available
        // statement is searched.
        Date date = new Date(0l);
        Konto kto = accountInfo.getKonto();
        if (kto != null) {
            try {
                String dateString = MetaKey.KONTOAUSZUG_INTERVAL_LAST.get(kto);
                // The period in days defaults to 90 when the meta entry is missing. A non-numeric
                // value throws NumberFormatException, which is not caught here.
                int downloadPeriod = Integer.parseInt(kto.getMeta("Abrufzeitraum Kontoauszuege", "90"));
                if (dateString != null) {
                    Calendar cal = new GregorianCalendar();
                    cal.setTime(HBCI.LONGDATEFORMAT.parse(dateString));
                    // Going back by the download period makes the search overlap already fetched
                    // statements instead of starting exactly at the stored date.
                    cal.add(Calendar.DAY_OF_MONTH, downloadPeriod * -1);
                    date = cal.getTime();
                }
            } catch (RemoteException | ParseException e) {
                Logger.error(I18N.tr("SantanderAccountStatementFinder.errorGetingLastDownloadDate"), e);
            }
        }

        return date;
    }
}
