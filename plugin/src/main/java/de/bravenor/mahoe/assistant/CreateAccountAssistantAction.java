/*
 * Runs the account creation flow: handleAction asks the user to pick a bank code in
 * CreateKontoStartDialog, then createAccount maps that code to a bank-specific assistant, runs it,
 * and opens the new account in the KontoNew view. Success and failure are reported through the
 * status bar, and a failure also raises a popup through the application callback. Cancellation and
 * other errors from either step end up in handleAction's catch blocks, which only log them.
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

/**
 * Action, that starts the wizard to creates a new account.
 * 
 */
public final class CreateAccountAssistantAction implements Action
{
	
	private static void createAccount(String blz)
	{
		CreateAccountAssistant createAssistent = null;

		// Each supported code selects exactly one assistant; an unknown code leaves
		// createAssistent null so the method does nothing, and a null code makes the string switch
		// throw NullPointerException, which handleAction logs.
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
		default:
			break;
		}

		if (createAssistent != null)
		{
			// The display name comes from the same map the start dialog lists and is used only in
			// the status bar texts.
			String bankName = MahoeSynchronizeBackend.getBlzSupported().get(blz);

			try
			{
				// Only CreateAccountException is caught here; an OperationCanceledException thrown
				// by the assistant propagates to handleAction, where it is logged as a user
				// cancellation.
				Konto konto = createAssistent.createAccount();
				GUI.startView(KontoNew.class, konto);
				
				StatusBarMessage statusMsg = new StatusBarMessage(
						I18N.tr("CreateAccountAssisstantAction.createAccountSuccessful",
								bankName),
						StatusBarMessage.TYPE_SUCCESS);
				Application.getMessagingFactory().sendMessage (statusMsg);
			}
			catch (CreateAccountException e)
			{
				Logger.error(I18N.tr("CreateAccountAssisstantAction.createAccountFailed", e.getMessage()), e);
				
				StatusBarMessage statusMsg = new StatusBarMessage(
						I18N.tr("CreateAccountAssisstantAction.createAccountFailedStatusBarMsg",
								bankName),
						StatusBarMessage.TYPE_ERROR);
				Application.getMessagingFactory().sendMessage (statusMsg);

				// A failure while showing the popup is only logged, so the error status bar
				// message already sent remains the user's only feedback.
				try
				{
					String msg = I18N.tr("CreateAccountAssisstantAction.createAccountFailedPopupMsg");
					Application.getCallback().notifyUser(msg);
				}
				catch (Exception e1)
				{
					Logger.error(I18N.tr("CreateAccountAssisstantAction.userInfoFailed",
							e1.getMessage()), e1);
				}
			}
		}
	}

	/**
	 * @see de.willuhn.jameica.gui.Action#handleAction(java.lang.Object)
	 */
	@Override
	public void handleAction(Object context) throws ApplicationException
	{
		CreateKontoStartDialog startDialog = new CreateKontoStartDialog();
		String blz;
		try
		{
			blz = (String) startDialog.open();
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

}
