/*
 * Displays a view whose title comes from a translation key and whose content is a part obtained
 * from a LicenseController created for this view.
 */
package de.bravenor.mahoe.gui.views;

import de.bravenor.mahoe.gui.controller.LicenseController;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.AbstractView;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.gui.Part;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;

public class LicenseView extends AbstractView
{
	private transient LicenseController ctrl;

	public void bind() throws RemoteException
	{
		GUI.getView().setTitle(I18N.tr("LicenseView.viewTitle"));

		ctrl = new LicenseController(this);
		Part lib = ctrl.getLibList();

		// Draws the part into this view's parent composite.
		lib.paint(this.getParent());
	}

	@Override
	public void unbind() throws ApplicationException
	{
		super.unbind();
		// Releases the controller after the base unbind so it is not kept while the view is
		// unbound.
		ctrl = null;
	}
}
