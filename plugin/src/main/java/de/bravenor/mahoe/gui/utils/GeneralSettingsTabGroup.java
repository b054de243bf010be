/*
 * Creates the general settings tab: the base class stores a new controller, and a tab in the
 * supplied folder receives a part working on it.
 */
package de.bravenor.mahoe.gui.utils;

import de.bravenor.mahoe.gui.controller.GeneralSettingsController;
import de.bravenor.mahoe.gui.controller.SettingsController;
import de.bravenor.mahoe.gui.parts.GeneralSettingsPart;
import de.willuhn.jameica.gui.util.TabGroup;

import org.eclipse.swt.widgets.TabFolder;

public class GeneralSettingsTabGroup extends AbstractSettingsTabGroup implements SettingsTabGroup<SettingsController>
{
    public GeneralSettingsTabGroup(TabFolder tabFolder)
    {
        super(new GeneralSettingsController());

        TabGroup tabGroup = new TabGroup(tabFolder, "Allgemein");
        // The cast succeeds because the base field holds exactly the GeneralSettingsController
        // created in the super call.
        tabGroup.addPart(new GeneralSettingsPart((GeneralSettingsController) control));
    }
}
