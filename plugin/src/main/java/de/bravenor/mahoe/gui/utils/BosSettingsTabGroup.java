/*
 * Registers one settings tab. The constructor creates its own controller and hands it to the base
 * class, then adds a tab with a fixed bank title that holds a part built on that controller.
 */
package de.bravenor.mahoe.gui.utils;

import de.bravenor.mahoe.gui.controller.BosSettingsController;
import de.bravenor.mahoe.gui.controller.SettingsController;
import de.bravenor.mahoe.gui.parts.BosSettingsPart;
import de.willuhn.jameica.gui.util.TabGroup;

import org.eclipse.swt.widgets.TabFolder;

public class BosSettingsTabGroup extends AbstractSettingsTabGroup implements SettingsTabGroup<SettingsController> {

	/**
	 * Standard-Konstruktor.
	 * @param tabFolder TabFolder, an den alle Parts angehaengt werden.
	 */
	public BosSettingsTabGroup(final TabFolder tabFolder) {
		super(new BosSettingsController());

		final TabGroup tabGroup = new TabGroup(tabFolder, "Bank of Scotland");
		// control holds the controller passed to super, so the part receives that same instance.
		tabGroup.addPart(new BosSettingsPart((BosSettingsController) control));

	}
}
