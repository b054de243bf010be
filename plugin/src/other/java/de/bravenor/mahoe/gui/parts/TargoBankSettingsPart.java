/*
 * Uses the shared settings layout unchanged: the base class draws the account field, plus the
 * account type and statement settings when the controller allows them, and nothing more is added.
 */
package de.bravenor.mahoe.gui.parts;

import de.bravenor.mahoe.gui.controller.TargoBankSettingsController;
import de.willuhn.jameica.gui.util.SimpleContainer;

import java.rmi.RemoteException;

public class TargoBankSettingsPart extends AbstractSettingsPart<TargoBankSettingsController> {

	public TargoBankSettingsPart(TargoBankSettingsController control) {
		super(control);
	}

	@Override
	protected void paintBankSpecific(SimpleContainer left, SimpleContainer right) throws RemoteException {
		// Nothing more to add here
	}

}
