/*
 * Synchronizes a Targo Bank account's transactions through its website. getWebSite stores the
 * TargoBankWebSite instance in webSite, and login and handleTransactions both use it, so it has to
 * be set first. login opens the session with the password cached for the customer number.
 * handleTransactions then reads pre-booked and booked transactions, saves them through
 * TransactionSaver and reports progress from 30 to 60 percent.
 */
package de.bravenor.mahoe.banks.targobank.jobs;

import de.bravenor.mahoe.banks.targobank.web.TargoBankMessages;
import de.bravenor.mahoe.banks.targobank.web.TargoBankWebAccountInformation;
import de.bravenor.mahoe.banks.targobank.web.TargoBankWebSite;
import de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszug;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.PasswdCache;
import de.bravenor.mahoe.utils.TransactionSaver;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Level;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.util.Arrays;
import java.util.List;

import org.openqa.selenium.WebDriver;

/** Job implementation to get statements of account (Kontoauszug) for Targo Bank accounts. */
public class TargoBankSynchronizeJobKontoauszug
    extends AbstractMahoeSynchronizeJobKontoauszug<
        WebDriver, TargoBankWebAccountInformation, TargoBankMessages> {

  @Override
  protected void getWebSite() throws WebSiteException, ApplicationException {
    webSite = TargoBankWebSite.getInstance(konto);
  }

  @Override
  protected void handleTransactions() throws WebSiteException, ApplicationException {
    // Pre-booked transactions are fetched first but are saved only after the booked ones.
    List<Umsatz> preBooked = webSite.getPreBookedTransactions();

    monitor.setPercentComplete(30);
    monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.getBooked", accountInfo.getLastTransactionDateAsString()));
    List<Umsatz> booked = webSite.getBookedTransactions();

    monitor.setPercentComplete(40);

    // The check skips formatting both lists when debug logging is off.
    if (Logger.isLogging(Level.DEBUG)) {
        debugLogTransactions(preBooked);
        debugLogTransactions(booked);
    }

    monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savingBooked"));
    // The returned count of saved entries is shown in the status text and logged again at the end.
    int bookedCount = TransactionSaver.saveBooked(konto, booked);
    monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savedBooked", Integer.toString(bookedCount)));

    monitor.setPercentComplete(50);

    monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savingPreBooked"));
    int preBookedCount = TransactionSaver.savePreBooked(konto, preBooked);
    monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savedPreBooked", Integer.toString(preBookedCount)));

    monitor.setPercentComplete(60);
    Logger.info(I18N.tr("SynchronizeJobKontoauszug.savedPreBooked", Integer.toString(preBookedCount)));
    Logger.info(I18N.tr("SynchronizeJobKontoauszug.savedBooked", Integer.toString(bookedCount)));
  }

  @Override
  protected void login() throws WebSiteException, ApplicationException {
    char[] password = PasswdCache.getPassword("TargoBank", kundennummer);
    // The password array is overwritten with spaces on both paths: before a WebSiteException is
    // rethrown, and after a successful login.
    try {
      webSite.login(password);
    } catch (WebSiteException e) {
      Arrays.fill(password, ' ');
      throw e;
    }
    Arrays.fill(password, ' ');
  }
}
