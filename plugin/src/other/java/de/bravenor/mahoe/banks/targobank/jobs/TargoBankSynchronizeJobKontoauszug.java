/*
 * Runs a web-based statement sync. It obtains the site object for the account, logs in with a
 * cached password, and downloads pre-booked and then booked transactions. It saves both through
 * TransactionSaver while advancing the progress monitor. getWebSite must run before login and
 * handleTransactions, since both use the webSite field it sets.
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
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Level;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.util.Arrays;
import java.util.List;

public class TargoBankSynchronizeJobKontoauszug
		extends
		AbstractMahoeSynchronizeJobKontoauszug<TargoBankWebAccountInformation, TargoBankMessages> {

	public TargoBankSynchronizeJobKontoauszug() {
		super();
	}

	@Override
	protected void getWebSite() throws WebSiteException, ApplicationException {
		this.webSite = TargoBankWebSite.getInstance(this.konto);
	}

	@Override
	protected void handleTransactions() throws WebSiteException,
			ApplicationException {
		// get prebooked transactions
		final List<Umsatz> preBookedTransactions = this.webSite
				.getPreBookedTransactions();
		// Progress steps 30, 40, 45 and 50 mark the end of each fetch and save stage in turn.
		this.monitor.setPercentComplete(30);

		// get booked transactions
		this.monitor.setStatusText(I18N.tr(
				"SynchronizeJobKontoauszug.getBooked",
				this.accountInfo.getLastTransactionDateAsString()));
		final List<Umsatz> bookedTransactions = this.webSite
				.getBookedTransactions();
		this.monitor.setPercentComplete(40);

		// Skips both calls entirely when debug logging is off.
		if (Logger.isLogging(Level.DEBUG)) {
			this.debugLogTransactions(preBookedTransactions);
			this.debugLogTransactions(bookedTransactions);
		}

		// save prebooked transactions
		this.monitor.setStatusText(I18N
				.tr("SynchronizeJobKontoauszug.savingPreBooked"));
		// Pre-booked entries are saved before booked ones. The returned counts are shown in the
		// status text right away and logged again at the end.
		final int preBookedCount = TransactionSaver.savePreBooked(this.konto,
				preBookedTransactions);
		this.monitor.setStatusText(I18N.tr(
				"SynchronizeJobKontoauszug.savedPreBooked",
				Integer.toString(preBookedCount)));
		this.monitor.setPercentComplete(45);

		// save booked transactions
		this.monitor.setStatusText(I18N
				.tr("SynchronizeJobKontoauszug.savingBooked"));
		final int bookedCount = TransactionSaver.saveBooked(this.konto,
				bookedTransactions);
		this.monitor.setStatusText(I18N.tr(
				"SynchronizeJobKontoauszug.savedBooked",
				Integer.toString(bookedCount)));
		this.monitor.setPercentComplete(50);

		Logger.info(I18N.tr("SynchronizeJobKontoauszug.savedPreBooked",
				Integer.toString(preBookedCount)));
		Logger.info(I18N.tr("SynchronizeJobKontoauszug.savedBooked",
				Integer.toString(bookedCount)));
	}

	@Override
	protected void login() throws WebSiteException, ApplicationException {
		// get user password
		final char[] password = PasswdCache.getPassword("TargoBank",
				this.kundennummer);

		try {
			this.webSite.login(password);
		} catch (WebSiteException e) {
			// Only a login-failure type drops the cached password; every WebSiteException is
			// rethrown unchanged.
			if (e.getType().equals(WebSiteExceptionTypes.LOGIN_FAILED)) {
				PasswdCache.revoke("TargoBank", this.kundennummer);
			}
			throw e;
		}

		// Overwrites the password characters after a successful login.
		Arrays.fill(password, ' ');
	}

}
