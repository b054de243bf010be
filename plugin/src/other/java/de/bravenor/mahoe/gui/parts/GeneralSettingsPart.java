package de.bravenor.mahoe.gui.parts;

import de.bravenor.mahoe.gui.controller.GeneralSettingsController;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.Part;
import de.willuhn.jameica.gui.util.ColumnLayout;
import de.willuhn.jameica.gui.util.SimpleContainer;

import java.rmi.RemoteException;

import org.eclipse.swt.widgets.Composite;

/**
 * Part used to show general settings like selenium driver settings.
 *
 */
public class GeneralSettingsPart implements Part {

	/**
	 * The controller instance linked to this part.
	 */
	private final GeneralSettingsController control;

	/**
	 * Instantiates a new general settings part.
	 *
	 * @param control the controller instance linked to this part.
	 */
	public GeneralSettingsPart(GeneralSettingsController control) {
		this.control = control;
	}

	@Override
	public void paint(Composite parent) throws RemoteException {
		// This uses the same two-column layout as the bank parts, but only the left column is
		// filled. There is no account header.
		final ColumnLayout clContent = new ColumnLayout(parent, 2);

		final SimpleContainer left = new SimpleContainer(clContent.getComposite(), true);

		// Space
		left.addText(AbstractSettingsPart.FIX_SPACE_TEXT, true);

		// New Part of general settings
		left.addHeadline(I18N.tr("GeneralSettingsPart.generalSettings"));

		// Space
		left.addText(AbstractSettingsPart.FIX_SPACE_TEXT, true);

		// The file input comes from the controller, and this part only places it below the
		// headline. The filler rows above create the spacing.
		left.addLabelPair(I18N.tr("GeneralSettingsPart.seleniumFfDriver"), control.getFileInput());
	}

}
