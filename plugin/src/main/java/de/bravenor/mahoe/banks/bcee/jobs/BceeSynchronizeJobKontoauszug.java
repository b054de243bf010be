/*
 * Synchronises one BCEE account: getWebSite obtains the site object for konto, login authenticates
 * it with a cached password plus a one-time password typed by the user, and handleTransactions
 * then fetches and stores pre-booked and booked transactions, the balance and the available
 * amount. The fields webSite, konto, accountInfo, monitor and kundennummer come from the base job.
 * Progress moves to 40, 50 and, only when a credit limit is known, 55 percent.
 */
package de.bravenor.mahoe.banks.bcee.jobs;

import com.gargoylesoftware.htmlunit.WebClient;

import de.bravenor.mahoe.banks.bcee.web.BceeBankMessages;
import de.bravenor.mahoe.banks.bcee.web.BceeWebAccountInformation;
import de.bravenor.mahoe.banks.bcee.web.BceeWebSite;
import de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszug;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.PasswdCache;
import de.bravenor.mahoe.utils.TransactionSaver;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class BceeSynchronizeJobKontoauszug
    extends AbstractMahoeSynchronizeJobKontoauszug<WebClient, BceeWebAccountInformation, BceeBankMessages>
{
    @Override
    protected void getWebSite() throws WebSiteException, ApplicationException
    {
        // Fetched through BceeWebSite.getInstance for this account; login and the transaction
        // calls below all act on this object.
        webSite = BceeWebSite.getInstance(konto);
    }

    @Override
    protected void handleTransactions() throws WebSiteException, ApplicationException
    {
        monitor.setStatusText(I18N.tr("BceeSynchronizeJobKontoauszug.getPreBooked",
                                      accountInfo.getLastTransactionDateAsString()));
        // get prebooked transactions to monitor and save in database if necessary
        //
        final List<Umsatz> preBooked = webSite.getPreBookedTransactions();
        debugLogTransactions(preBooked);
        monitor.setStatusText(I18N.tr("BceeSynchronizeJobKontoauszug.savingPreBooked"));
        // The returned count is only reported in the status text and the log.
        final int preBookedCount = TransactionSaver.savePreBooked(konto, preBooked, false);
        monitor.setStatusText(I18N.tr("BceeSynchronizeJobKontoauszug.savedPreBooked", Integer.toString(preBookedCount)));
        monitor.setPercentComplete(40);
        Logger.info(I18N.tr("BceeSynchronizeJobKontoauszug.savedPreBooked", Integer.toString(preBookedCount)));

        // get booked transactions to monitor and save in database if necessary
        //
        monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.getBooked", accountInfo.getLastTransactionDateAsString()));
        // Booked transactions are fetched after the pre-booked ones and saved via saveBooked,
        // again only reporting the count.
        final List<Umsatz> booked = webSite.getBookedTransactions();
        debugLogTransactions(booked);
        monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savingBooked"));
        final int bookedCount = TransactionSaver.saveBooked(konto, booked);
        monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savedBooked", Integer.toString(bookedCount)));
        monitor.setPercentComplete(50);
        Logger.info(I18N.tr("SynchronizeJobKontoauszug.savedBooked", Integer.toString(bookedCount)));

        // update saldo in database
        monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.updateSaldo"));
        // The balance is taken from accountInfo as read from the site, not computed from the saved
        // transactions.
        TransactionSaver.saveSaldo(konto, accountInfo.getSaldo());
        monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.newSaldoIs", accountInfo.getSaldo()));

        // update available in database
        if (accountInfo.getCreditLimit() == null)
        {
            // Without a credit limit the available amount is stored as zero and the user is told
            // the limit is missing.
            TransactionSaver.saveSaldoAvailable(konto, BigDecimal.ZERO);
            monitor.setStatusText(I18N.tr("BceeSynchronizeJobKontoauszug.creditLimitMissing"));
        }
        else
        {
            // Available is the balance plus credit limit, floored at zero: balance -300 with limit
            // 500 gives 200, balance -700 with limit 500 gives max(0, -200) = 0.
            final BigDecimal available = BigDecimal.ZERO.max(accountInfo.getSaldo().add(
                                                                 BigDecimal.valueOf(accountInfo.getCreditLimit().doubleValue())));
            TransactionSaver.saveSaldoAvailable(konto, available);
            monitor.setStatusText(I18N.tr("BceeSynchronizeJobKontoauszug.newAvailable", available));
            monitor.setPercentComplete(55);
        }
    }

    @Override
    protected void login() throws WebSiteException, ApplicationException
    {
        // The password is looked up under the key "BCEE" and the customer number; a fresh OTP is
        // requested on each login.
        final char[] password = PasswdCache.getPassword("BCEE", kundennummer);
        try
        {
            final String otp = BceeSynchronizeJobKontoauszugUtils.getOtp();
            webSite.login(password, otp);
        }
        catch (final WebSiteException e)
        {
            // Only a failed login removes the cached password so it is not offered again; other
            // site errors keep it, and every error is rethrown.
            if (e.getType().equals(WebSiteExceptionTypes.LOGIN_FAILED))
            {
                // clear password cache
                PasswdCache.revoke("BCEE", kundennummer);
            }
            throw e;
        }
        // The password characters are overwritten with spaces once login has returned normally.
        Arrays.fill(password, ' ');
    }
}
