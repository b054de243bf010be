package de.bravenor.mahoe.jobs;

import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.AbstractWebSite;
import de.bravenor.mahoe.web.WebAccountInformation;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.jameica.hbci.HBCI;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.messaging.ObjectChangedMessage;
import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJobSepaUeberweisung;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.rmi.RemoteException;

/**
 * Superclass for all Bank Transfer (Überweisung) for specific banks.
 */
@SuppressWarnings({
		"squid:S00101",
		"squid:S00116"
})
public abstract class AbstractMahoeSynchronizeJobSepaUeberweisung<C, I extends WebAccountInformation, M extends AbstractBankMessages<C, I>>
		extends SynchronizeJobSepaUeberweisung implements InterfaceMahoeSynchronizeJob {

	protected transient Konto konto;
	protected transient AuslandsUeberweisung aUeberweisung;
	protected transient boolean isTermin;

	protected transient String kundennummer;

	protected transient AbstractWebSite<C, I, M> webSite;
	protected transient I accountInfo;

	protected transient ProgressMonitor monitor;

	protected AbstractMahoeSynchronizeJobSepaUeberweisung() {
		super();
	}

	/**
	 * @see de.willuhn.jameica.hbci.rmi.SynchronizeJob#execute(de.willuhn.util.ProgressMonitor, boolean)
	 */
	@Override
	public void execute(final ProgressMonitor aMonitor, final boolean aLastJob) throws Exception {

		// The context must hold an AuslandsUeberweisung under "ctx.entity"; any other type fails
		// with a ClassCastException.
		aUeberweisung = (AuslandsUeberweisung) getContext("ctx.entity");
		konto = aUeberweisung.getKonto();
		isTermin = aUeberweisung.isTerminUeberweisung();

		// beauftragt? -> dann nicht senden
		if (aUeberweisung.ausgefuehrt()) {
			// All checks run before the web site is touched, so a rejected transfer never opens a
			// session.
			throw new ApplicationException(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.jobAlreadyExcecuted"));
		}

		// Limit erreicht?
		if (aUeberweisung.getBetrag() > Settings.getUeberweisungLimit()) {
			// The comparison is strict: with a limit of 1000, an amount of 1000.00 passes and
			// 1000.01 is rejected.
			throw new ApplicationException(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.limitReached", HBCI.DECIMALFORMAT.format(Settings.getUeberweisungLimit()), konto.getWaehrung()));
		}

		// Umbuchung
		if (aUeberweisung.isUmbuchung()) {
			throw new ApplicationException(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.internalTransferNotSupported"));
		}

		// Subclasses read the monitor through this field, so it is set before getWebSite, login
		// and handleGiroTransfer run.
		this.monitor = aMonitor;

		try {
			// The customer number is read here so it is available before getWebSite and login are
			// called.
			kundennummer = konto.getKundennummer();
		} catch (final RemoteException e) {
			throw new ApplicationException(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.readAccountInfoFailed"), e);
		}

		Logger.info(getTransferName());

		/** Initialise WebSite */
		getWebSite();

		aMonitor.setPercentComplete(10); // 10% done

		// Login
		if (webSite.isStillLoggedIn()) {
			// We get a Session from the Server
			aMonitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.connectionStillValid"));

		} else {
			// LOGIN if we are not logged in (check via connection test)
			aMonitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.startLogin"));
			login();
			Logger.info(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.loginSuccessful"));
			aMonitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.loginSuccessful"));
		}
		aMonitor.setPercentComplete(20);

		aMonitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.updateAccountInfo"));
		aMonitor.setPercentComplete(30);

		aMonitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.sendTransfer"));
		aMonitor.setStatusText(getTransferName());

		// Check Message and send TermingiroTransfer
		handleGiroTransfer();

		aMonitor.setPercentComplete(60);

		// Wenn dies der letzte Job in der Liste ist, dann wird noch der Logout
		// durchgefuehrt.
		if (aLastJob) {
			aMonitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.reachedLastJob"));
			webSite.logoff();
		}

		aMonitor.setPercentComplete(100);
	}

	/* (non-Javadoc)
	 * @see de.bravenor.mahoe.jobs.InterfaceMahoeSynchronizeJob#getTransferName()
	 */
	@Override
	public String getTransferName() throws RemoteException {
		return I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.transferName", aUeberweisung.getGegenkontoName(), aUeberweisung.getGegenkontoNummer());
	}

	/**
	 * Handle the login of the user.
	 *
	 * @throws WebSiteException
	 * @throws ApplicationException
	 */
	protected abstract void login() throws WebSiteException, ApplicationException;

	/**
	 * Initialise {@link #webSite} for the transfer.
	 *
	 * @throws WebSiteException
	 * @throws ApplicationException
	 */
	protected abstract void getWebSite() throws WebSiteException, ApplicationException;

	/**
	 * Build transfer and send instant or term transfer
	 *
	 * @throws WebSiteException
	 * @throws ApplicationException
	 */
	protected abstract void handleGiroTransfer() throws WebSiteException, ApplicationException;

	/**
	 * Mark the Job as cancelled and log this in the protocol of the account.
	 *
	 * @throws ApplicationException
	 */
	protected void markCancelled() throws ApplicationException {
		try {
			final String msg = I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.executionCancelled", aUeberweisung.getGegenkontoName());
			// Written at protocol level 2, the same level markFailed uses; markExecuted uses 1.
			konto.addToProtokoll(msg, 2);
		} catch (final RemoteException e) {
			Logger.error(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.executionCancelledMsg"), e);
			throw new ApplicationException(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.executionCancelledMsg"), e);
		}
	}

	/**
	 * Mark the transfer as executed, notify Jameica about the change,
	 * add a success entry to the protocol of the account and log.info a message.
	 *
	 * @throws ApplicationException
	 */
	protected void markExecuted() throws ApplicationException {
		try {
			// The executed flag is set before the change message goes out, so listeners already
			// see the new state.
			aUeberweisung.setAusgefuehrt(true);
			Application.getMessagingFactory().sendMessage(new ObjectChangedMessage(aUeberweisung));
			konto.addToProtokoll(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.executed", getTransferName()), 1);
			Logger.info(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.executed", getTransferName()));
		} catch (final RemoteException e) {
			Logger.error(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.markExecutedFailed"), e);
			throw new ApplicationException(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.markExecutedFailed"), e);
		}
	}

	// Writes the failure text to the account protocol; if that write fails, the original error
	// text is thrown.
	protected void markFailed(final String error) throws ApplicationException {
		try {
			final String msg = I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.markFailedMsg", aUeberweisung.getGegenkontoName(), error);
			konto.addToProtokoll(msg, 2);
		} catch (final RemoteException e1) {
			Logger.error(I18N.tr("AbstractMahoeSynchronizeJobSepaUeberweisung.jobExecutionErrorNotLogged"), e1);
			// The thrown exception carries the original error, not the protocol failure.
			throw new ApplicationException(error, e1);
		}
	}

}
