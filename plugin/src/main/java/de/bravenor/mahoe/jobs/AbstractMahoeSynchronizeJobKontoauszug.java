/*
 * Runs a statement-synchronisation job against a bank web site, with subclass hooks for the
 * site-specific steps. execute reads the account from the job context and calls getWebSite, which
 * must assign webSite. It logs in unless the session is still valid, then refreshes the account
 * information and writes it into the account. Transactions and messages are then fetched according
 * to the account's SynchronizeOptions. The protected fields are filled in execute before each hook
 * runs, so hooks can rely on them. Logoff happens in the finally block only for the last job, so
 * consecutive jobs share one session.
 */
package de.bravenor.mahoe.jobs;

import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.AbstractWebSite;
import de.bravenor.mahoe.web.WebAccountInformation;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.SynchronizeOptions;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJobKontoauszug;
import de.willuhn.logging.Level;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.rmi.RemoteException;
import java.util.List;

public abstract class AbstractMahoeSynchronizeJobKontoauszug<C, I extends WebAccountInformation, M extends AbstractBankMessages<C, I>>
		extends SynchronizeJobKontoauszug implements InterfaceMahoeSynchronizeJob {

	/**
	 * Set from the "ctx.entity" context at the start of execute. The hooks read it for the rest of
	 * the run.
	 */
	protected transient Konto konto;

	protected transient String kundennummer;
	/**
	 * Must be assigned by getWebSite, because execute dereferences it right after that call.
	 */
	protected transient AbstractWebSite<C, I, M> webSite;

	/**
	 * Refreshed from the site on every run after login, then stored into the account and passed to
	 * getMessages.
	 */
	protected transient I accountInfo;

	protected transient ProgressMonitor monitor;

	protected AbstractMahoeSynchronizeJobKontoauszug() {
		super();
	}

	@Override
	public void execute(final ProgressMonitor monitor, final boolean lastJob) throws Exception {
		// The provider's getSynchronizeJobs puts the account under this key, so the cast matches
		// what it stores.
		this.konto = (Konto) this.getContext("ctx.entity");
		this.monitor = monitor;

		String infoText;
		// Any RemoteException while reading the account fields becomes an ApplicationException, so
		// the job fails before any web access.
		try {
			// get account info
			this.kundennummer = this.konto.getKundennummer();
			infoText = I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readTransactionLoginfo",
					this.konto.getKontonummer(), this.kundennummer, this.konto.getIban(), this.konto.getBezeichnung());

		} catch (final RemoteException e) {
			throw new ApplicationException(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readAccountInfoFailed"), e);
		}
		Logger.info(infoText);
		monitor.log(infoText);

		try {
			this.getWebSite();
		} catch (final NoClassDefFoundError ex) {
			// When this error names the Selenium WebDriverException class, the Selenium classes
			// are not on the classpath. It is turned into a WebSiteException of type
			// SELENIUM_NOT_INSTALLED so callers can tell this case apart. Any other missing class
			// is logged to the monitor and wrapped.
			if ("org/openqa/selenium/WebDriverException".equalsIgnoreCase(ex.getMessage())) {
				throw new WebSiteException(
						I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.seleniumPluginNotInstalled"),
						WebSiteExceptionTypes.SELENIUM_NOT_INSTALLED, ex);
			}
			monitor.log(ex.getLocalizedMessage());
			throw new ApplicationException(ex);
		}

		monitor.setPercentComplete(10);

		// login, if required
		try {
		// A session left open by an earlier job is reused, and login is called only when it has
		// expired.
		if (this.webSite.isStillLoggedIn()) {
			monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.connectionStillValid"));
		} else {
			monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.startLogin"));
			this.login();// login
			Logger.info(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.loginSuccessful"));
			monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.loginSuccessful"));
		}
		monitor.setPercentComplete(20);

		// update account info
		monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.updateAccountInfo"));
		// Login must come first, because the information is read from the logged-in site.
		// saveInformationInAccount then copies it into the account.
		this.accountInfo = this.webSite.getAccountInformation();

		// save Information
		this.accountInfo.saveInformationInAccount(monitor);
		monitor.setPercentComplete(30);

		// get synchronize settings for account
		final SynchronizeOptions options = new SynchronizeOptions(this.konto);
		// Transactions are fetched only when statement sync is enabled for this account.
		// Exceptions from handleTransactions propagate and end the job.
		if (options.getSyncKontoauszuege()) {
			// get account transactions
			monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readTransactions"));
			this.handleTransactions();
		}
		monitor.setPercentComplete(60);

		// get account messages
		try {
			// Failures while fetching messages are only logged and shown as status text, so they
			// do not fail the job the way transaction errors do.
			if (options.getSyncMessages()) {
				monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readMessages"));
				final int savedMsg = this.webSite.getMessages(this.accountInfo);
				// getMessages returns the number of newly saved messages. With 0 the monitor says
				// there are none, and otherwise the count goes into the text.
				if (0 == savedMsg) {
					monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.noNewMessages"));
				} else {
					monitor.setStatusText(
							I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.newMessagesStored", savedMsg));
				}
			}
		} catch (final WebSiteException | ApplicationException e) {
			monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readMessagesFailed"));
			Logger.error(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readMessagesFailedLog", e.getMessage()), e);
		}

		} finally {
		// logoff and clean-up if required
		if (lastJob) {
			// Because this runs in finally, the last job logs off even after a failure. Earlier
			// jobs keep the session open for the next job's isStillLoggedIn check.
			monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.reachedLastJob"));
			this.webSite.logoff();
		}
		}

		// complete
		monitor.setPercentComplete(100);
	}

	/**
	 * Helper for subclasses. It builds the log strings only when DEBUG logging is on. A
	 * RemoteException on one transaction is logged and the loop goes on with the next one.
	 */
	protected void debugLogTransactions(final List<Umsatz> transactions) {
		if (Logger.isLogging(Level.DEBUG)) {
			for (final Umsatz umsatz : transactions) {
				try {
					final String umsatzString = I18N.tr("SynchronizeJobKontoauszug.transactionInfoLog",
							umsatz.getDatum().toString(), umsatz.getZweck(), umsatz.getZweck2(),
							Double.toString(umsatz.getBetrag()), Double.toString(umsatz.getSaldo()),
							umsatz.getKommentar());
					Logger.debug(umsatzString);
				} catch (final RemoteException e) {
					Logger.error(I18N.tr("SynchronizeJobKontoauszug.createTransactionInfoStringFailed"), e);
				}
			}
		}
	}

	/**
	 * Create and save the web site access.
	 *
	 * @throws WebSiteException
	 * @throws ApplicationException
	 */
	protected abstract void getWebSite() throws WebSiteException, ApplicationException;

	/**
	 * Process transactions for given account.
	 *
	 * @throws WebSiteException
	 * @throws ApplicationException
	 */
	protected abstract void handleTransactions() throws WebSiteException, ApplicationException;

	/**
	 * Login to web site.
	 *
	 * @throws WebSiteException
	 * @throws ApplicationException
	 *
	 */
	protected abstract void login() throws WebSiteException, ApplicationException;
}
