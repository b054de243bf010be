package de.bravenor.mahoe.gui.utils;

import de.bravenor.mahoe.gui.controller.SettingsController;
import de.willuhn.jameica.hbci.rmi.Konto;

/**
 * Shared base for bank tab groups: holds the controller and resolves the selected account from it.
 */
public class AbstractSettingsTabGroup implements SettingsTabGroup<SettingsController> {
	/** Controller for this settings part. */
	protected final SettingsController control;

	protected AbstractSettingsTabGroup(final SettingsController control) {
		this.control = control;
	}

	/**
	 * Liefert das Konto, fuer das dieses Tab gilt.
	 * @return Konto oder <code>null</code>, wenn es ueber alle verwendet werden soll.
	 */
	@Override
	public Konto getAccount() {
		// Null if there is no account input or no selection, which means the tab applies to all
		// accounts.
		return control.getKonto() == null ? null : (Konto)control.getKonto().getValue();
	}

	/**
	 * Liefert den Controller der Einstellungen.
	 * @return Controller.
	 */
	@Override
	public SettingsController getController() {
		return control;
	}
}
