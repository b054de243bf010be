package de.bravenor.mahoe.gui.actions;

import de.bravenor.mahoe.gui.views.SettingsView;
import de.willuhn.jameica.gui.Action;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.util.ApplicationException;

/**
 * Action, um die Seite mit den Online-Konto-Einstellungen anzuzeigen.
 */
public class ViewSettingsAction implements Action
{

	/**
	 * @see de.willuhn.jameica.gui.Action#handleAction(java.lang.Object)
	 */
	@Override
	public void handleAction(Object context) throws ApplicationException
	{

		// Wir starten das Plugin zur Anzeige der Einstellungen.
		GUI.startView(SettingsView.class, null);
	}
}
