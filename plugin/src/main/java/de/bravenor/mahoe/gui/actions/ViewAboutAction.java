/*
 * Opens the plugin's own About dialog, centred on screen.
 */
package de.bravenor.mahoe.gui.actions;

import de.bravenor.mahoe.gui.dialog.AboutDialog;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.Action;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

public class ViewAboutAction implements Action
{

	@Override
	public void handleAction(Object context) throws ApplicationException
	{

		// Wir oeffnen unseren eigenen "Ueber"-Dialog, zentriert.
		try
		{
			new AboutDialog(AboutDialog.POSITION_CENTER).open();
		}
		catch (Exception e)
		{
			String msg = I18N.tr("ViewAboutAction.errorOpen");
			Logger.error(msg, e);
			// Any failure while building or opening the dialog is logged and rethrown as an
			// ApplicationException. It carries the translated message and the original exception
			// as its cause.
			throw (ApplicationException) new ApplicationException(msg).initCause(e);
		}

	}
}
