package de.bravenor.mahoe.assistant;

import de.bravenor.mahoe.MahoeSynchronizeBackend;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.hbci.HBCI;
import de.willuhn.jameica.hbci.SynchronizeOptions;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.system.Application;
import de.willuhn.jameica.system.OperationCanceledException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;

/**
 * Assistent for creating a new account.
 * 
 */
public abstract class AbstractCreateAccountAssistant<I extends CreateInfo, K extends AbstractCreateAccountDialog<I>>
		implements CreateAccountAssistant
{
	/**
	 * Standard constructor.
	 */
	protected AbstractCreateAccountAssistant()
	{
	}

	/**
	 * Gets the dialog to get account information from the user.
	 * 
	 * @return The account creation dialog.
	 * @throws CreateAccountException
	 *             in case the dialog can not be created.
	 */
	public abstract K getDialog() throws CreateAccountException;

	/**
	 * Sets bank-specific account parameter.
	 * 
	 * @param konto
	 *            The account object to set the parameters on.
	 * @param dialogInfo
	 *            The data, entered by the user in the account creation dialog.
	 * @throws RemoteException
	 *             In case of a remote / database error.
	 */
	protected abstract void setBankSpecificAccountParameter(Konto konto,
			final I dialogInfo) throws RemoteException;

	/**
	 * Sets bank-specific meta data about the account.
	 * 
	 * @param dialogInfo
	 *            The data, entered by the user in the account creation dialog.
	 * @param konto
	 *            The account object to set the parameters on.
	 * @throws RemoteException
	 *             In case of a remote / database error.
	 * @throws ApplicationException
	 *             In case of an application error.
	 */
	protected abstract void setBankSpecificMetaData(final I dialogInfo,
			Konto konto) throws RemoteException, ApplicationException;

	/**
	 * Creates a new account and sets all known / standardized parameter in it.
	 * Also sets bank-specific parameters and meta data about the account.
	 * 
	 * @param info
	 *            All information, entered by the user in the account creation
	 *            dialog.
	 * @return The newly created account.
	 * @throws CreateAccountException
	 */
	private Konto createKonto(final I info) throws CreateAccountException
	{
		HBCIDBService dbService = null;
		try
		{
			// Any failure to reach the database service, including a failed cast, ends account
			// creation before an account object is made.
			dbService = (HBCIDBService) Application.getServiceFactory()
					.lookup(HBCI.class, "database");
		}
		catch (Exception e)
		{
			Logger.error(I18N.tr("CreateAccountAssistant.noDbAccess"), e);
			throw new CreateAccountException(
					I18N.tr("CreateAccountAssistant.noDbAccess"), e);
		}

		try
		{
			// No id is passed, so a new account object is created rather than an existing one
			// being loaded.
			Konto konto = (Konto) dbService.createObject(Konto.class, null);

			konto.setName(info.getOwner());

			konto.setBezeichnung(info.getDescription());
			konto.setKommentar(info.getComment());
			// getAccountType() must not return null; the resulting NullPointerException is not
			// caught by this method.
			konto.setAccountType(info.getAccountType().getValue());
			konto.setFlags(Konto.FLAG_NONE);
			// This links the account to the Mahoe backend, so it is synchronized through that
			// backend.
			konto.setBackendClass(MahoeSynchronizeBackend.class.getName());

			// Bank-specific fields are set before store(), so they are saved together with the
			// standard fields.
			setBankSpecificAccountParameter(konto, info);

			// The account is stored before the sync options and meta data are set, so those steps
			// work on a persisted account.
			konto.store();

			// apply default synchronization option
			SynchronizeOptions sync = new SynchronizeOptions(konto);
			sync.setAutoSaldo(false);
			sync.setSyncAuslandsUeberweisungen(false);
			sync.setSyncKontoauszuege(true);
			sync.setSyncOffline(false);
			sync.setSyncSaldo(true);
			sync.setSyncSepaDauerauftraege(false);
			sync.setSyncSepaLastschriften(false);

			setBankSpecificMetaData(info, konto);

			return konto;
		}
		catch (RemoteException | ApplicationException e)
		{
			// Only RemoteException and ApplicationException are wrapped; runtime exceptions pass
			// through unchanged.
			Logger.error(I18N.tr(
					"CreateAccountAssistant.createAccountFailedLog",
					e.getMessage()), e);
			throw new CreateAccountException(
					I18N.tr("CreateAccountAssistant.createAccountFailed"), e);
		}
	}

	/**
	 * Creates an account by interactively determining all relevant data.
	 * 
	 * @see de.bravenor.mahoe.assistant.CreateAccountAssistant#createAccount()
	 */
	@Override
	public Konto createAccount() throws CreateAccountException,
			OperationCanceledException
	{
		I info = null;
		try
		{
			K infoDialog = getDialog();
			// open() returns the dialog's getData(), which the subclass fills when the user
			// confirms.
			info = infoDialog.open();
		}
		catch (OperationCanceledException e)
		{
			throw e; // cancellation is passed on to the caller
		}
		catch (Exception e)
		{
			// Other dialog failures are logged without a stack trace; the cause stays attached to
			// the thrown exception.
			Logger.warn(I18N.tr("CreateAccountAssistant.openDialogFailedLog",
					e.getMessage()));

			throw new CreateAccountException(
					I18N.tr("CreateAccountAssistant.openDialogFailed"), e);
		}

		return createKonto(info);
	}
}
