/*
 * Fetches booked transactions from the website, stores them for konto and reports progress on the
 * monitor. getWebSite requires the Selenium plugin before obtaining the site object. login signs
 * in with the password cached under the bank name and kundennummer. handleTransactions then reads
 * and saves the bookings through the webSite field that getWebSite set.
 */
package de.bravenor.mahoe.banks.bos.jobs;

import de.bravenor.mahoe.banks.bos.BankOfScotland;
import de.bravenor.mahoe.banks.bos.BosUtils;
import de.bravenor.mahoe.banks.bos.web.BosBankMessages;
import de.bravenor.mahoe.banks.bos.web.BosWebAccountInformation;
import de.bravenor.mahoe.banks.bos.web.BosWebSite;
import de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszug;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.PasswdCache;
import de.bravenor.mahoe.utils.TransactionSaver;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.util.Arrays;
import java.util.List;

/**
 * Mahoe (Jameica Plugin) - BOS Synchronize Job
 * Job for synchronizing civil transactions (Geschäftsvorfälle)
 * 
 * Auftrag zum Holen von Zahlungsaufträgen bzw. Geschäftsfällen (Buchungen)
 * 
 */
public class BosSynchronizeJobKontoauszug extends AbstractMahoeSynchronizeJobKontoauszug<BosWebAccountInformation, BosBankMessages> {

    /* (non-Javadoc)
     * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszug#getWebSite()
     */
    @Override
    protected void getWebSite() throws WebSiteException, ApplicationException {
        BosUtils.checkSelenium();
        webSite = BosWebSite.getInstance(konto);
    }

    
    /* (non-Javadoc)
     * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszug#handleTransactions()
     */
    @Override
    protected void handleTransactions() throws WebSiteException, ApplicationException {
        // The status text names the date of the last known transaction, taken from accountInfo.
        monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.getBooked", accountInfo.getLastTransactionDateAsString()));
        final List<Umsatz> booked = webSite.getBookedTransactions();
        // Progress moves to 40 once the download is done and to 50 after saving.
        monitor.setPercentComplete(40);
        debugLogTransactions(booked);
        monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savingBooked"));
        // saveBooked returns how many transactions it stored, which feeds both the status text and
        // the log; the count is turned into a string for the translated message.
        final int bookedCount = TransactionSaver.saveBooked(konto, booked);
        monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savedBooked", Integer.toString(bookedCount)));
        monitor.setPercentComplete(50);
        Logger.info(I18N.tr("SynchronizeJobKontoauszug.savedBooked", Integer.toString(bookedCount)));
    }

    /* (non-Javadoc)
     * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszug#login()
     */
    @Override
    protected void login() throws WebSiteException, ApplicationException {
        final char[] password = PasswdCache.getPassword(BankOfScotland.NAME, kundennummer);
        try {
            webSite.login(password);
        } catch (WebSiteException e) { 
            // A failed login drops the cached password before the error is rethrown.
            PasswdCache.revoke(BankOfScotland.NAME, kundennummer);
            throw e;
        }
        // Clears the password characters after a successful login.
        Arrays.fill(password, ' ');
    }
}
