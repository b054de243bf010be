/*
 * Appends one more block to the left column of the shared settings layout, after a spacer line. It
 * holds an input for always asking for the password and one for showing the password while
 * debugging.
 */
package de.bravenor.mahoe.gui.parts;

import de.bravenor.mahoe.gui.controller.BshSettingsController;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.util.SimpleContainer;

import java.rmi.RemoteException;

/**
 * Settings part for banks handled by the BSH controller.
 *
 */
public class BshSettingsPart extends AbstractSettingsPart<BshSettingsController> {

	public BshSettingsPart(BshSettingsController control) {
		super(control);
	}

	@Override
	protected void paintBankSpecific(SimpleContainer left, SimpleContainer right) throws RemoteException {
		// A nested container on the left composite keeps this block below the account type and
		// statement sections drawn by the base class.
		final SimpleContainer left1 = new SimpleContainer(left.getComposite());

		// Fix Space
		left1.addText(FIX_SPACE_TEXT, true);

		// Other settings
		left1.addHeadline(I18N.tr("BshSettingsPart.others"));
		left1.addLabelPair(I18N.tr("BshSettingsPart.alwaysAskPassword"), control.getAlwaysAskForPW());

		//	Show Password for Debugging only!
		left1.addLabelPair(I18N.tr("BshSettingsPart.debugShowPassword"), control.getDebugShowPW());
	}

}
