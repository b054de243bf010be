/*
 * Switches the main window to the license view. The context object is ignored and no data is
 * passed to the view.
 */
package de.bravenor.mahoe.gui.actions;

import de.bravenor.mahoe.gui.views.LicenseView;
import de.willuhn.jameica.gui.Action;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.util.ApplicationException;

public class ViewLicenseAction implements Action
{

	@Override
	public void handleAction(Object context) throws ApplicationException
	{

		GUI.startView(LicenseView.class, null);

	}
}
