/*
 * Synchronizes a Santander account by supplying the base job's hooks: the web site chosen for the
 * account, the login with the customer number, and the transaction step. That step saves
 * pre-booked entries for credit card accounts, then booked entries for every account, and finally
 * runs the optional clearing. Clearing creates a SEPA transfer from a configured account when the
 * clearing amount is negative and no matching booking or transfer is found.
 */
package de.bravenor.mahoe.banks.santander.jobs;

import de.bravenor.mahoe.banks.santander.clearing.ClearingEntry;
import de.bravenor.mahoe.banks.santander.web.AbstractSantanderWebSite;
import de.bravenor.mahoe.banks.santander.web.SantanderBankMessages;
import de.bravenor.mahoe.banks.santander.web.SantanderWebAccountInformation;
import de.bravenor.mahoe.banks.santander.web.SantanderWebSiteKreditkarte;
import de.bravenor.mahoe.banks.santander.web.SantanderWebSiteUtils;
import de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszug;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.TransactionSaver;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.NullArgumentException;

/**
 * Synchronize account overview from santander, for current and credit card
 * accounts also support clearing the given credit card.
 */
public class SantanderSynchronizeJobKontoauszug extends
		AbstractMahoeSynchronizeJobKontoauszug<SantanderWebAccountInformation, SantanderBankMessages>
{

	@Override
	protected void getWebSite() throws WebSiteException, ApplicationException
	{

		// The instance is picked from the account and stored in webSite, which login,
		// handleTransactions and handleClearing all use.
		this.webSite = AbstractSantanderWebSite.getInstance(this.konto);
	}

	@Override
	protected void handleTransactions() throws WebSiteException,
			ApplicationException
	{

		// Get and save pre booked transactions (only credit card accounts)
		try
		{
			// Only the pre-booked part is guarded: a RemoteException here is logged and the booked
			// transactions are still fetched and saved.
			if (KontoType.find(this.konto.getAccountType()).equals(
					KontoType.KREDITKARTE))
			{
				this.monitor.setStatusText(I18N
						.tr("SantanderSynchronizeJobKontoauszug.getPreBooked"));

				final List<Umsatz> preBooked = this.webSite
						.getPreBookedTransactions();
				this.debugLogTransactions(preBooked);

				this.monitor
						.setStatusText(I18N
								.tr("SantanderSynchronizeJobKontoauszug.savingPreBooked"));
				// Reversed in place, so the saver gets the entries in the opposite order to the
				// web site's list; the booked list below is handled the same way.
				Collections.reverse(preBooked);

				final int preBookedCount = TransactionSaver.savePreBooked(
						this.konto, preBooked, false);
				this.monitor
						.setStatusText(I18N
								.tr("SantanderSynchronizeJobKontoauszug.savedPreBooked",
										Integer.toString(preBookedCount)));
				// Both the pre-booked and the booked step report 50 percent.
				this.monitor.setPercentComplete(50);

				Logger.info(I18N
						.tr("SantanderSynchronizeJobKontoauszug.savedPreBooked",
								Integer.toString(preBookedCount)));
			}
		} catch (RemoteException e)
		{
			Logger.error(
					I18N.tr("SantanderSynchronizeJobKontoauszug.getPreBookedFailed"),
					e);
		}

		// Get booked transactions
		this.monitor.setStatusText(I18N.tr(
				"SynchronizeJobKontoauszug.getBooked",
				this.accountInfo.getLastTransactionDateAsString()));

		final List<Umsatz> booked = this.webSite.getBookedTransactions();
		this.debugLogTransactions(booked);

		this.monitor.setStatusText(I18N
				.tr("SynchronizeJobKontoauszug.savingBooked"));

		Collections.reverse(booked);

		final int bookedCount = TransactionSaver.saveBooked(this.konto, booked,
				false);
		this.monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.savedBooked",
				Integer.toString(bookedCount)));
		this.monitor.setPercentComplete(50);

		Logger.info(I18N.tr("SynchronizeJobKontoauszug.savedBooked",
				Integer.toString(bookedCount)));

		// Clearing nur bei Kreditkarte ...
		this.handleClearing();
	}

	@Override
	protected void login() throws WebSiteException, ApplicationException
	{

		// Same login routine as the PDF job, passing the account and the customer number.
		SantanderWebSiteUtils.login(this.webSite, this.konto, this.kundennummer);
	}

	/**
	 * Create (clearing) transaction for CreditCard.
	 */
	private void handleClearing()
	{

		// The web site type, not the account type, decides whether clearing applies.
		if (!(this.webSite instanceof SantanderWebSiteKreditkarte))
		{
			return;
		}

		try
		{
			// Clearing is opt-in per account: only the meta value JA enables it, and a missing
			// value reads as NEIN.
			if ("JA".equals(this.konto.getMeta(
					"Ausgleichsbuchung ?", "NEIN")))
			{
				final SantanderWebSiteKreditkarte website = (SantanderWebSiteKreditkarte) this.webSite;
				final ClearingEntry clearingEntry = website.getClearingEntry();
				// Must run before exists, so the booking search skips the clearing account and
				// saveEntry has an account; a card account without the clearing account ID ends in
				// the NullArgumentException branch.
				clearingEntry.setKonto(this.konto);

				if (!clearingEntry.exists())
				{
					if (clearingEntry.saveEntry())
					{
						final String msg = I18N
								.tr("SantanderSynchronizeJobKontoauszug.clearingTransactionCreated");
						Logger.info(msg);
						this.monitor.setStatusText(msg);

						final StatusBarMessage msgUser = new StatusBarMessage(msg,
								2);
						Application.getMessagingFactory().sendMessage(msgUser);
					} else
					{
						// saveEntry returns false both for a zero or positive amount and after a
						// logged store error; both cases end in this message.
						final String msg = I18N
								.tr("SantanderSynchronizeJobKontoauszug.clearingAmountIsZero");
						Logger.info(msg);
						this.monitor.setStatusText(msg);
					}
				}
			}
		} catch (NullArgumentException e)
		{
			// Raised by setKonto or saveEntry when no clearing account is known; the user gets an
			// error in the status bar and the synchronization goes on.
			final String msg = I18N
					.tr("SantanderSynchronizeJobKontoauszug.clearingAccountIsMissing");
			Logger.error(msg, e);
			this.monitor.setStatusText(msg);

			final StatusBarMessage msgUser = new StatusBarMessage(msg,
					StatusBarMessage.TYPE_ERROR);
			Application.getMessagingFactory().sendMessage(msgUser);
		} catch (RemoteException e)
		{
			Logger.error(
					I18N.tr("SantanderSynchronizeJobKontoauszug.createClearingTransactionFailedLog"),
					e);

			final String msg = I18N
					.tr("SantanderSynchronizeJobKontoauszug.createClearingTransactionFailedMsg");
			this.monitor.setStatusText(msg);

			final StatusBarMessage msgUser = new StatusBarMessage(msg,
					StatusBarMessage.TYPE_ERROR);
			Application.getMessagingFactory().sendMessage(msgUser);
		}

		// Short pause after clearing
		try
		{
			// Runs for every credit card web site, whether or not clearing was enabled or
			// succeeded; an interrupt ends the pause early and the flag is set again for the
			// caller.
			Thread.sleep(2000);
		} catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
