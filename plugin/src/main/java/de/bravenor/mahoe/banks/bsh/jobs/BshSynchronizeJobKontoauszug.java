/*
 * Synchronizes a Schwäbisch Hall account. getWebSite sets webSite for the account. login
 * authenticates with a password that is either prompted for or taken from the password cache.
 * handleTransactions fetches the booked transactions, logs them at debug level, saves them and
 * reports progress. The shared fields konto, monitor, accountInfo and kundennummer come from the
 * base class, and webSite must be set by getWebSite before login or handleTransactions use it.
 */
package de.bravenor.mahoe.banks.bsh.jobs;

import com.gargoylesoftware.htmlunit.WebClient;

import de.bravenor.mahoe.banks.bsh.SchwaebischHall;
import de.bravenor.mahoe.banks.bsh.web.BshBankMessages;
import de.bravenor.mahoe.banks.bsh.web.BshWebAccountInformation;
import de.bravenor.mahoe.banks.bsh.web.BshWebSite;
import de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszug;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.PasswdCache;
import de.bravenor.mahoe.utils.TransactionSaver;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Level;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

public class BshSynchronizeJobKontoauszug
        extends AbstractMahoeSynchronizeJobKontoauszug<WebClient, BshWebAccountInformation, BshBankMessages> {

    @Override
    protected void getWebSite() throws WebSiteException, ApplicationException {
        webSite = BshWebSite.getInstance(konto);
    }

    @Override
    protected void handleTransactions() throws WebSiteException, ApplicationException {
        monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.getBooked", accountInfo.getLastTransactionDateAsString()));

        List<Umsatz> booked = webSite.getBookedTransactions();

        // The per-transaction strings call remote getters, so they are built only when debug
        // logging is on. A RemoteException on one transaction is logged and the loop goes on with
        // the next.
        if (Logger.isLogging(Level.DEBUG)) {
            for (Umsatz umsatz : booked) {
                try {
                    String umsatzString = I18N.tr("SynchronizeJobKontoauszug.transactionInfoLog", umsatz.getDatum().toString(),
                            umsatz.getZweck(), umsatz.getZweck2(), Double.toString(umsatz.getBetrag()),
                            Double.toString(umsatz.getSaldo()), umsatz.getKommentar());
                    Logger.debug(umsatzString);
                } catch (RemoteException e) {
                    Logger.error(I18N.tr("SynchronizeJobKontoauszug.createTransactionInfoStringFailed"), e);
                }
            }
        }

        monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savingBooked"));

        // The returned count is shown in the status line and logged, and progress is set to 50
        // percent.
        int bookedCount = TransactionSaver.saveBooked(this.konto, booked);
        monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savedBooked", Integer.toString(bookedCount)));
        monitor.setPercentComplete(50);

        Logger.info(I18N.tr("SynchronizeJobKontoauszug.savedBooked", Integer.toString(bookedCount)));
    }

    @Override
    protected void login() throws WebSiteException, ApplicationException {
        char[] password = null;
        try {
            // Only the exact value "JA" forces a prompt; a missing entry defaults to "NEIN" and
            // uses the cache.
            if ("JA".equals(konto.getMeta("Passwort immer nachfragen", "NEIN"))) {
                //force asking always for the password
                String pWord = Application.getCallback().askPassword(I18N.tr("PasswdCache.requestPw", kundennummer, SchwaebischHall.NAME));
                // If the prompt returns null, toCharArray throws a NullPointerException, which the
                // generic catch below turns into an ApplicationException.
                password = pWord.toCharArray();
                // make sure the store password is revoked
                PasswdCache.revoke(SchwaebischHall.NAME, kundennummer);
            } else {
                // default use the password safe
                password = PasswdCache.getPassword(SchwaebischHall.NAME, kundennummer);
            }
            webSite.login(password);

        } catch (WebSiteException e) {
            // The cached password is revoked only for LOGIN_FAILED; other WebSiteException types
            // leave it in place. Every WebSiteException is rethrown unchanged.
            if (e.getType().equals(WebSiteExceptionTypes.LOGIN_FAILED)) {
                PasswdCache.revoke(SchwaebischHall.NAME, kundennummer);
            }
            throw e;
        } catch (Exception e) {
            String msg = I18N.tr("BshSynchronizeJobKontoauszug.errorGettingPassword");
            Logger.error(msg, e);
            throw new ApplicationException(msg, e);
        } finally {
            if (password != null) {
                // Overwrites the password characters with spaces after success or failure; the
                // prompted String itself cannot be cleared this way.
                Arrays.fill(password, ' ');
            }
        }
    }
}
