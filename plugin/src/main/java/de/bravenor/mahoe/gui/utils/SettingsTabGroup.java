/*
 * Lets a settings view reach the controller and the account behind each tab.
 */
package de.bravenor.mahoe.gui.utils;

import de.bravenor.mahoe.gui.controller.SettingsController;
import de.willuhn.jameica.hbci.rmi.Konto;

public interface SettingsTabGroup<C extends SettingsController>
{
    C getController();

    Konto getAccount();
}
