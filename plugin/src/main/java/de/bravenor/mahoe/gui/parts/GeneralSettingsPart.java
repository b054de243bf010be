/*
 * Paints the general settings page as two columns, of which only the left one is filled. Spacer
 * lines frame a headline, followed by three label and input pairs whose inputs come from
 * GeneralSettingsController. Unlike the bank parts, it implements Part directly and shows no
 * account fields.
 */
package de.bravenor.mahoe.gui.parts;

import de.bravenor.mahoe.gui.controller.GeneralSettingsController;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.Part;
import de.willuhn.jameica.gui.util.ColumnLayout;
import de.willuhn.jameica.gui.util.SimpleContainer;

import java.rmi.RemoteException;

import org.eclipse.swt.widgets.Composite;

/**
 * Part for display general settings.
 */
public class GeneralSettingsPart implements Part {
	private final GeneralSettingsController control;

	/**
	 * @param control controller providing the general settings inputs
	 */
	public GeneralSettingsPart(final GeneralSettingsController control) {
		this.control = control;

	}

	/**
	 * @see de.willuhn.jameica.gui.Part#paint(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void paint(final Composite parent) throws RemoteException {
		// The second column gets no container and remains blank.
		final ColumnLayout clContent = new ColumnLayout(parent, 2);
		final SimpleContainer left = new SimpleContainer(clContent.getComposite(), true);
		// Text made only of spaces acts as a vertical spacer above the headline.
		left.addText("         ", true);
		left.addHeadline(I18N.tr("GeneralSettingsPart.generalSettings"));
		left.addText("         ", true);
		// Each input is requested from the controller when the page is painted.
		left.addLabelPair(I18N.tr("GeneralSettingsPart.seleniumFfDriver"), control.getFileInput());
		left.addLabelPair("Benutze Selemium Debug Log Level", control.getSeleniumUseDebugLogLevel()); // TODO translate
		left.addLabelPair("Firefox Fenster automatisch schließen", control.getAutoCloseInput()); // TODO translate
	}
}
