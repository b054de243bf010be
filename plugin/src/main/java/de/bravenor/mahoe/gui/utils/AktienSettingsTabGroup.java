/*
 * Adds one labelled tab to the given folder and fills it with a part bound to the controller that
 * this object passes to its base class.
 */
package de.bravenor.mahoe.gui.utils;

import de.bravenor.mahoe.gui.controller.AktienSettingsController;
import de.bravenor.mahoe.gui.controller.SettingsController;
import de.bravenor.mahoe.gui.parts.AktienSettingsPart;
import de.willuhn.jameica.gui.util.TabGroup;

import org.eclipse.swt.widgets.TabFolder;

public class AktienSettingsTabGroup extends AbstractSettingsTabGroup implements SettingsTabGroup<SettingsController>
{
    public AktienSettingsTabGroup(TabFolder tabFolder)
    {
        super(new AktienSettingsController());

        TabGroup tabGroup = new TabGroup(tabFolder, "Aktien-Wertpapiere");
        // The cast holds because control is the controller created in the super call above.
        tabGroup.addPart(new AktienSettingsPart((AktienSettingsController) control));
    }
}
