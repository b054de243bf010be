/*
 * Runs statement retrieval for one account against the web site. It obtains the site object bound
 * to the account, logs in with a prompted or cached password, then fetches booked transactions and
 * saves them. The inherited webSite, konto, kundennummer, monitor and accountInfo fields are
 * shared by these steps. getWebSite must have set webSite before login or handleTransactions use
 * it.
 */
package de.bravenor.mahoe.banks.bsh.jobs;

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

/**
 * Implementation des Kontoauszug-Jobs.
 */
public class BshSynchronizeJobKontoauszug
		extends AbstractMahoeSynchronizeJobKontoauszug<BshWebAccountInformation, BshBankMessages>
{
	/**
	 * Stores the site object for this account in the inherited field that the other two methods
	 * call.
	 */
	@Override
	protected void getWebSite() throws WebSiteException, ApplicationException
	{
		webSite = BshWebSite.getInstance(konto);
	}

	/**
	 * Fetches booked transactions, optionally logs each one, saves them through TransactionSaver,
	 * then reports the saved count and sets progress to 50 percent.
	 */
	@Override
	protected void handleTransactions() throws WebSiteException, ApplicationException
	{
		// Buchungen
		monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.getBooked", accountInfo.getLastTransactionDateAsString()));
		List<Umsatz> booked = webSite.getBookedTransactions();
		// Log lines are built only when DEBUG is enabled. If reading one transaction throws
		// RemoteException, the error is logged and the loop moves on to the next.
		if (Logger.isLogging(Level.DEBUG))
		{
			for (Umsatz umsatz : booked) {
				try {
					String umsatzString = I18N.tr("SynchronizeJobKontoauszug.transactionInfoLog", umsatz.getDatum().toString(), umsatz.getZweck(), umsatz.getZweck2(), Double.toString(umsatz.getBetrag()), Double.toString(umsatz.getSaldo()), umsatz.getKommentar());
					Logger.debug(umsatzString);
				} catch (RemoteException e) {
					Logger.error(I18N.tr("SynchronizeJobKontoauszug.createTransactionInfoStringFailed"), e);
				}
			}
		}
		monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savingBooked"));
		// The returned number is the count that TransactionSaver reports as saved. It is shown in
		// the status text and the info log.
		int bookedCount = TransactionSaver.saveBooked(konto, booked);
		monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savedBooked", Integer.toString(bookedCount)));
		monitor.setPercentComplete(50);
		Logger.info(I18N.tr("SynchronizeJobKontoauszug.savedBooked", Integer.toString(bookedCount)));
	}

	/**
	 * Chooses the password source from account metadata, passes the password to the site login,
	 * and clears the char array in every outcome.
	 */
	@Override
    protected void login() throws WebSiteException, ApplicationException
    {
	    char[] password = null;
		try
		{
			// Only the exact value "JA" forces a prompt. A missing key defaults to "NEIN", so the
			// cache is used.
			if ("JA".equals(konto.getMeta("Passwort immer nachfragen", "NEIN")))
			{
				String pWord = Application.getCallback().askPassword(I18N.tr("PasswdCache.requestPw", kundennummer, "Schwäbisch Hall"));
				// If the prompt returns null, this throws. The generic catch below then turns that
				// into an ApplicationException.
				password = pWord.toCharArray();
			}
			else
			{
				password = PasswdCache.getPassword("Schwäbisch Hall", kundennummer);
			}

			webSite.login(password);
		} catch (WebSiteException e) {
			// Only a failed login revokes the cached password for this customer number. Any other
			// WebSiteException is rethrown without touching the cache.
			if (e.getType().equals(WebSiteExceptionTypes.LOGIN_FAILED))
			{
				PasswdCache.revoke("Schwäbisch Hall", kundennummer);
			}
			throw e;
		} catch (Exception e) {
			String msg = I18N.tr("BshSynchronizeJobKontoauszug.errorGettingPassword");
			Logger.error(msg, e);
			throw new ApplicationException(msg, e);
        } finally {
            if (password != null) {
                // Overwrites the characters with spaces whether login succeeded or failed.
                Arrays.fill(password, ' ');
            }
        }
    }
}
