/*
 * Runs the statement sync for this bank on top of a Selenium WebDriver. getWebSite runs the
 * Selenium check and fetches the shared site object for the Konto. login hands it the cached
 * password. handleTransactions pulls the booked transactions, saves them and reports progress. The
 * fields konto, kundennummer, monitor, accountInfo and webSite come from the base job class. Only
 * booked transactions are handled here.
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

import org.openqa.selenium.WebDriver;

/**
 * Implementierung für einen Bank-of-Scotland-Job.
 */
public class BosSynchronizeJobKontoauszug
        extends AbstractMahoeSynchronizeJobKontoauszug<WebDriver, BosWebAccountInformation, BosBankMessages> {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void getWebSite() throws WebSiteException, ApplicationException {
        // The Selenium check runs before the site object is fetched or created.
        BosUtils.checkSelenium();
        webSite = BosWebSite.getInstance(konto);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleTransactions() throws WebSiteException, ApplicationException {
        monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.getBooked", accountInfo.getLastTransactionDateAsString()));
        final List<Umsatz> booked = webSite.getBookedTransactions();
        // Progress goes to 40 after the download and to 50 after saving. Pre-booked transactions
        // are not fetched here.
        monitor.setPercentComplete(40);
        debugLogTransactions(booked);
        monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savingBooked"));
        // saveBooked returns the number of stored transactions, which is shown in the status text
        // and in the log.
        final int bookedCount = TransactionSaver.saveBooked(konto, booked);
        monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savedBooked", Integer.toString(bookedCount)));
        monitor.setPercentComplete(50);
        Logger.info(I18N.tr("SynchronizeJobKontoauszug.savedBooked", Integer.toString(bookedCount)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void login() throws WebSiteException, ApplicationException {
        final char[] password = PasswdCache.getPassword(BankOfScotland.NAME, kundennummer);
        try {
            webSite.login(password);
        } catch (final WebSiteException e) {
            // Every kind of WebSiteException revokes the cached password for this bank and
            // customer number before it is rethrown.
            PasswdCache.revoke(BankOfScotland.NAME, kundennummer);
            throw e;
        }
        // Overwrites the password characters with spaces after a successful login.
        // BosWebSite.login does the same itself, on both success and failure.
        Arrays.fill(password, ' ');
    }

}
