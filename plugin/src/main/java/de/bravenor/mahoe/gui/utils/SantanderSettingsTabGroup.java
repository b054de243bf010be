/*
 * Puts one more tab into the folder: a fresh controller goes to the base class, and the tab's part
 * is constructed around that controller.
 */
package de.bravenor.mahoe.gui.utils;

import de.bravenor.mahoe.gui.controller.SantanderSettingsController;
import de.bravenor.mahoe.gui.controller.SettingsController;
import de.bravenor.mahoe.gui.parts.SantanderSettingsPart;
import de.willuhn.jameica.gui.util.TabGroup;

import org.eclipse.swt.widgets.TabFolder;

public class SantanderSettingsTabGroup extends AbstractSettingsTabGroup implements SettingsTabGroup<SettingsController>
{
    public SantanderSettingsTabGroup(TabFolder tabFolder)
    {
        super(new SantanderSettingsController());

        TabGroup tabGroup = new TabGroup(tabFolder, "Santander Bank");
        // control is the SantanderSettingsController given to super, so this cast cannot fail.
        tabGroup.addPart(new SantanderSettingsPart((SantanderSettingsController) control));
    }
}
