/*
 * Builds a settings tab group by handing a new controller to the base class, then adding a titled
 * tab whose part edits that same controller.
 */
package de.bravenor.mahoe.gui.utils;

import de.bravenor.mahoe.gui.controller.BshSettingsController;
import de.bravenor.mahoe.gui.controller.SettingsController;
import de.bravenor.mahoe.gui.parts.BshSettingsPart;
import de.willuhn.jameica.gui.util.TabGroup;

import org.eclipse.swt.widgets.TabFolder;

public class BshSettingsTabGroup extends AbstractSettingsTabGroup implements SettingsTabGroup<SettingsController>
{
    public BshSettingsTabGroup(TabFolder tabFolder)
    {
        super(new BshSettingsController());

        TabGroup tabGroup = new TabGroup(tabFolder, "BSK Schwäbisch Hall");
        // The downcast is valid since control was set from the BshSettingsController passed to
        // super.
        tabGroup.addPart(new BshSettingsPart((BshSettingsController) control));
    }
}
