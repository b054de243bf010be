package de.bravenor.mahoe.assistant;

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
 * Assistant for creating a Konto.
 * 
 * @see de.bravenor.mahoe.assistant.AbstractCreateAccountDialog
 * 
 */
public abstract class AbstractCreateAccountAssistant<I extends CreateInfo, K extends AbstractCreateAccountDialog<I>> implements CreateAccountAssistant
{
	
	/**
	 * OperationCanceledException is rethrown as is, so callers can tell a user abort from a
	 * failure. Every other dialog error becomes a CreateAccountException.
	 */
	@Override
	public Konto createAccount() throws CreateAccountException, OperationCanceledException
	{
		I info = null;

		try
		{
			K infoDialog = this.getDialog();
			// Unchecked cast: the dialog's result is taken to be of type I.
			info = (I) infoDialog.open();
		}
		catch (OperationCanceledException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			Logger.warn(I18N.tr("CreateAccountAssistant.openDialogFailedLog", e.getMessage()));
			throw new CreateAccountException(I18N.tr("CreateAccountAssistant.openDialogFailed"), e);
		}
			
		return this.createKonto(info);
	}

	/**
	 * Returns a new dialog whose result feeds createKonto.
	 */
	public abstract K getDialog() throws CreateAccountException;
	
	/**
	 * Allow the concrete assistant to set bank specific account parameter. The passed Konto instance is still
	 * in edit mode.
	 * @param konto
	 * @param info
	 * @throws RemoteException
	 */
	protected abstract void setBankSpecificAccountParameter(Konto konto, I info) throws RemoteException;
	
	/**
	 * Allow the concrete assistant to set bank specific meta data. The passed Konto instance has been
	 * stored in the HBCI database yet.
	 * @param info
	 * @param konto
	 * @throws RemoteException
	 * @throws ApplicationException
	 */
	protected abstract void setBankSpecificMetaData(I info, Konto konto) throws RemoteException, ApplicationException;
	
	/**
	 * Creates and stores a Konto bound to MahoeSynchronizeBackend. The order matters: bank
	 * specific parameters are set while the object is still unstored, and bank specific meta data
	 * only after store().
	 */
	private Konto createKonto(I info) throws CreateAccountException
	{
		HBCIDBService dbService = null;
		
		try
		{
			// Without the database service no account can be created, so this fails before
			// anything is written.
			dbService = (HBCIDBService)Application.getServiceFactory().lookup(HBCI.class, "database");
		}
		catch (Exception e)
		{
			Logger.error(I18N.tr("CreateAccountAssistant.noDbAccess"), e);
			throw new CreateAccountException(I18N.tr("CreateAccountAssistant.noDbAccess"), e);
		}
		
		try
		{
			Konto konto = (Konto) dbService.createObject(Konto.class, null);
			
			konto.setName(info.getOwner());
			konto.setBezeichnung(info.getDescription());
			konto.setKommentar(info.getComment());
			
			konto.setAccountType(info.getAccountType().getValue());
			konto.setFlags(Konto.FLAG_NONE);
			konto.setBackendClass("de.bravenor.mahoe.MahoeSynchronizeBackend");
			
			this.setBankSpecificAccountParameter(konto, info);
			
			konto.store(); // Persist the account, allow the caller to modify it if necessary
			
			// Balance and statements are synced; automatic balance, offline, foreign transfers,
			// SEPA standing orders and SEPA direct debits are not.
			SynchronizeOptions sync = new SynchronizeOptions(konto);
			sync.setAutoSaldo(false);
			sync.setSyncAuslandsUeberweisungen(false);
			sync.setSyncKontoauszuege(true);
			sync.setSyncOffline(false);
			sync.setSyncSaldo(true);
			sync.setSyncSepaDauerauftraege(false);
			sync.setSyncSepaLastschriften(false);
			
			this.setBankSpecificMetaData(info, konto);
			
			return konto;
		}
		catch (RemoteException | ApplicationException e)
		{
			Logger.error(I18N.tr("CreateAccountAssistant.createAccountFailedLog", e.getMessage()), e);
			throw new CreateAccountException(I18N.tr("CreateAccountAssistant.createAccountFailed"), e);
		}
	}
}
