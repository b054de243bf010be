/*
 * Synchronizes a Santander account through the web site. getWebSite stores the site instance for
 * the account in webSite, which must happen before login and handleTransactions because both use
 * that field. handleTransactions saves booked transactions, then, for credit card accounts only,
 * the pre-booked ones, and ends with handleClearing, which may create a clearing transfer on a
 * separately configured account.
 */
package de.bravenor.mahoe.banks.santander.jobs;

import de.bravenor.mahoe.banks.santander.clearing.ClearingEntry;
import de.bravenor.mahoe.banks.santander.web.SantanderBankMessages;
import de.bravenor.mahoe.banks.santander.web.SantanderWebAccountInformation;
import de.bravenor.mahoe.banks.santander.web.SantanderWebSite;
import de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszug;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.PasswdCache;
import de.bravenor.mahoe.utils.TransactionSaver;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.NullArgumentException;
import org.openqa.selenium.WebDriver;

/**
 * This class handles getting and saving Santander web account transactions.
 */
public class SantanderSynchronizeJobKontoauszug
		extends
		AbstractMahoeSynchronizeJobKontoauszug<WebDriver, SantanderWebAccountInformation, SantanderBankMessages>
{
	@Override
	protected void getWebSite() throws WebSiteException, ApplicationException
	{
		webSite = SantanderWebSite.getInstance(konto);
	}

	@Override
	protected void handleTransactions() throws WebSiteException, ApplicationException
	{
		monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.getBooked",
		        accountInfo.getLastTransactionDateAsString()));
		List<Umsatz> booked = webSite.getBookedTransactions();
		debugLogTransactions(booked);

		monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savingBooked"));
		// The list is reversed in place, so the saver gets it in the opposite order from the web
		// site; the log call above already saw the original order.
		Collections.reverse(booked);
		int bookedCount = TransactionSaver.saveBooked(konto, booked, false);

		monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savedBooked",
		        Integer.toString(bookedCount)));
		monitor.setPercentComplete(50);
        Logger.info(I18N.tr("SynchronizeJobKontoauszug.savedBooked",
                Integer.toString(bookedCount)));

		try {
            // Only a RemoteException from the account type lookup or the saver is caught here; it
            // is logged and the clearing step below still runs, while WebSiteException and
            // ApplicationException propagate to the caller.
            if (KontoType.KREDITKARTE.equals(KontoType.find(konto.getAccountType())))
			{
				monitor.setStatusText(I18N.tr("SantanderSynchronizeJobKontoauszug.getPreBooked"));
				List<Umsatz> preBooked = webSite.getPreBookedTransactions();
				debugLogTransactions(preBooked);
				monitor.setStatusText(I18N.tr("SantanderSynchronizeJobKontoauszug.savingPreBooked"));
				Collections.reverse(preBooked);
				int preBookedCount = TransactionSaver.savePreBooked(konto, preBooked, false);
				monitor.setStatusText(I18N.tr("SantanderSynchronizeJobKontoauszug.savedPreBooked",
				        Integer.toString(preBookedCount)));
				monitor.setPercentComplete(50);
                Logger.info(I18N.tr("SantanderSynchronizeJobKontoauszug.savedPreBooked",
                        Integer.toString(preBookedCount)));
			}
		}
		catch (RemoteException e)
		{
			Logger.error(I18N.tr("SantanderSynchronizeJobKontoauszug.getPreBookedFailed"), e);
		}
        // Runs after booked and pre-booked transactions are saved, so exists() can find a clearing
        // transfer among them.
        handleClearing();
	}

	@Override
	protected void login() throws WebSiteException, ApplicationException
	{
		// The cache key is "sandander" plus the customer number; the PDF job uses the same key, so
		// both jobs share one cached password.
		char[] password = PasswdCache.getPassword("sandander", kundennummer);
		webSite.login(password, kundennummer);
		// Blanks the password chars after use so the plain password does not stay in the array.
		Arrays.fill(password, ' ');
	}

    private void handleClearing(){
        
        try
        {
            // Clearing applies only to credit card accounts; any other type returns here and skips
            // the two-second pause at the end.
            if (!KontoType.KREDITKARTE.equals(KontoType.find(konto.getAccountType()))){
                return;
            }
		    // Only the exact value "JA" enables clearing; a missing meta value defaults to "NEIN".
		    if ("JA".equals(konto.getMeta("Ausgleichsbuchung ?", "NEIN")))
            {
                // The cast relies on getWebSite having stored a SantanderWebSite.
                ClearingEntry clearingEntry = ((SantanderWebSite) webSite).getClearingEntry();
                // If the meta value "Konto-ID der Buchung" is empty, the entry keeps no account,
                // and saveEntry then throws NullArgumentException, which is reported below as a
                // missing clearing account.
                clearingEntry.setKonto(konto);
                // exists() also returns true when its search fails, so a failed search creates no
                // transfer.
                if (!clearingEntry.exists())
                {
                    // saveEntry returns false both for a non-negative amount and for a failed
                    // store, so the else branch reports a zero amount in either case.
                    if (clearingEntry.saveEntry())
                    {
                        String msg =
                                I18N.tr("SantanderSynchronizeJobKontoauszug.clearingTransactionCreated");
                        Logger.info(msg);
                        monitor.setStatusText(msg);
                        StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_INFO);
                        Application.getMessagingFactory().sendMessage(msgUser);
                    }
                    else
                    {
                        String msg = I18N.tr("SantanderSynchronizeJobKontoauszug.clearingAmountIsZero");
                        Logger.info(msg);
                        monitor.setStatusText(msg);
                    }
                }
            }
        }
        catch (NullArgumentException e)
        {
        	String msg = I18N.tr("SantanderSynchronizeJobKontoauszug.clearingAccountIsMissing");
            Logger.error(msg, e);
            monitor.setStatusText(msg);
            StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
            Application.getMessagingFactory().sendMessage(msgUser);
        }
        catch (RemoteException e)
        {
            Logger.error(I18N.tr("SantanderSynchronizeJobKontoauszug.createClearingTransactionFailedLog"), e);
            String msg = I18N.tr("SantanderSynchronizeJobKontoauszug.createClearingTransactionFailedMsg");
            monitor.setStatusText(msg);
            StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
            Application.getMessagingFactory().sendMessage(msgUser);
        }
        // Pause um die Meldungen kurz anzuzeigen
        try {
            // Holds the job for two seconds so the status text stays visible; on interruption the
            // interrupt flag is set again for the caller.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    
    }       
}
