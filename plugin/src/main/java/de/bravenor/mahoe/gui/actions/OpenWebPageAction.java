/*
 * Opens a fixed web page in the system browser through Jameica's Program action. A failure is
 * reported in the status bar instead of being thrown.
 */
package de.bravenor.mahoe.gui.actions;

import de.willuhn.jameica.gui.Action;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.gui.internal.action.Program;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.util.ApplicationException;

public class OpenWebPageAction implements Action
{

	public OpenWebPageAction()
	{
	}

	/**
	 * @see de.willuhn.jameica.gui.Action#handleAction(java.lang.Object)
	 */
	@Override
	public void handleAction(Object context) throws ApplicationException
	{
		// Because the launch runs later on the display thread, its ApplicationException cannot
		// reach the caller, so it is caught inside the runnable.
		GUI.getDisplay().asyncExec(() ->
	{

		// Browser asynchron starten
		try
		{
			new Program().handleAction("http://progs.example/mahoe/");
		}
		catch (ApplicationException ae)
		{
			Application.getMessagingFactory()
					.sendMessage(new StatusBarMessage(ae.getLocalizedMessage(), StatusBarMessage.TYPE_ERROR));
		}
	});
	}
}
