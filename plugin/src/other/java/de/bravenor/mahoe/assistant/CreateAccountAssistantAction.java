/*
 * Menu action that starts account creation: a start dialog yields a bank code, which is mapped to
 * the matching bank-specific assistant. The Konto returned by the assistant is opened in the
 * KontoNew view, and a success status message naming the bank is sent. Assistant failures are
 * logged and also reported as an error status message and a user notification. Cancellation and
 * other errors are only logged.
 */
package de.bravenor.mahoe.assistant;

import de.bravenor.mahoe.MahoeSynchronizeBackend;
import de.bravenor.mahoe.banks.aktien.assistant.AktienCreateAccountAssistent;
import de.bravenor.mahoe.banks.bcee.assistant.BceeCreateAccountAssistent;
import de.bravenor.mahoe.banks.bos.assistant.BosCreateAccountAssistent;
import de.bravenor.mahoe.banks.bsh.assistant.BshCreateAccountAssistent;
import de.bravenor.mahoe.banks.santander.assistant.SantanderCreateAccountAssistent;
import de.bravenor.mahoe.banks.targobank.assistant.TargoBankCreateAccountAssistent;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.Action;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.hbci.gui.views.KontoNew;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.jameica.system.OperationCanceledException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

public final class CreateAccountAssistantAction implements Action
{
	@Override
	public void handleAction(Object context) throws ApplicationException
	{
		CreateKontoStartDialog startDialog = new CreateKontoStartDialog();

		try
		{
			// The result is the bank code chosen in CreateKontoStartDialog, taken from the keys of
			// MahoeSynchronizeBackend.getBlzSupported().
			String blz = (String) startDialog.open();
			createAccount(blz);
		}
		catch (OperationCanceledException e)
		{
			Logger.info(I18N.tr("CreateAccountAssisstantAction.cancelledByUser"));
		}
		catch (Exception e)
		{
			Logger.error(I18N.tr("CreateAccountAssisstantAction.openDialogFailed", e.getMessage()), e);
		}
	}
	
	/**
	 * Create an account using the assistant for this Blz and open it in the account view.
	 * 
	 * @param blz
	 */
	private static void createAccount(String blz)
	{
		CreateAccountAssistant createAssistent = null;
		
		// A switch on a null String throws NullPointerException, which reaches the generic catch
		// in handleAction and is only logged; a code with no case leaves the assistant null, so
		// nothing further happens.
		switch (blz)
		{
			case "99999999":
				createAssistent = new AktienCreateAccountAssistent();
				break;
			case "001":
				createAssistent = new BceeCreateAccountAssistent();
				break;
			case "50220500":
				createAssistent = new BosCreateAccountAssistent();
				break;
			case "31010833":
				createAssistent = new SantanderCreateAccountAssistent();
				break;
			case "62220000":
				createAssistent = new BshCreateAccountAssistent();
				break;
			case "30020900":
				createAssistent = new TargoBankCreateAccountAssistent();
				break;
		}
		
		if (createAssistent != null)
		{
			// The bank name is used only to fill the success or failure status messages.
			String bankName = (String) MahoeSynchronizeBackend.getBlzSupported().get(blz);
			
			try
			{
				// OperationCanceledException is unchecked, so a cancel inside the assistant is not
				// caught here and propagates to handleAction, which logs it as a user cancel.
				Konto konto = createAssistent.createAccount();
				     
				// Opens the new Konto in the standard account view so the user can check it.
				GUI.startView(KontoNew.class, konto);
				
				
				StatusBarMessage statusMsg = new StatusBarMessage(I18N.tr("CreateAccountAssisstantAction.createAccountSuccessful", bankName), StatusBarMessage.TYPE_SUCCESS);
				Application.getMessagingFactory().sendMessage(statusMsg);
			}
			catch (CreateAccountException e)
			{
				Logger.error(I18N.tr("CreateAccountAssisstantAction.createAccountFailed", e.getMessage()), e);
				
				StatusBarMessage statusMsg = new StatusBarMessage(I18N.tr("CreateAccountAssisstantAction.createAccountFailedStatusBarMsg", bankName), StatusBarMessage.TYPE_ERROR);
				Application.getMessagingFactory().sendMessage(statusMsg);
				
				// A failing notification is caught and logged so it does not replace the original
				// error, which has already been logged and reported.
				try
				{
					String msg = I18N.tr("CreateAccountAssisstantAction.createAccountFailedPopupMsg");
					Application.getCallback().notifyUser(msg);
				}
				catch (Exception ex)
				{
					Logger.error(I18N.tr("CreateAccountAssisstantAction.userInfoFailed", ex.getMessage()), ex);
				}
			}
		}
	}
}
