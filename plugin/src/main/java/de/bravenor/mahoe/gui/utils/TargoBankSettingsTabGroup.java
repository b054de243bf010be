/*
 * Creates a labelled tab in the supplied folder with a part tied to a new controller, which the
 * base class keeps for saving and account lookup.
 */
package de.bravenor.mahoe.gui.utils;

import de.bravenor.mahoe.gui.controller.SettingsController;
import de.bravenor.mahoe.gui.controller.TargoBankSettingsController;
import de.bravenor.mahoe.gui.parts.TargoBankSettingsPart;
import de.willuhn.jameica.gui.util.TabGroup;

import org.eclipse.swt.widgets.TabFolder;

public class TargoBankSettingsTabGroup extends AbstractSettingsTabGroup implements SettingsTabGroup<SettingsController>
{
    public TargoBankSettingsTabGroup(TabFolder tabFolder)
    {
        super(new TargoBankSettingsController());

        TabGroup tabGroup = new TabGroup(tabFolder, "Targo Bank");
        // control is the TargoBankSettingsController passed to super, so the cast is valid.
        tabGroup.addPart(new TargoBankSettingsPart((TargoBankSettingsController) control));
    }
}
