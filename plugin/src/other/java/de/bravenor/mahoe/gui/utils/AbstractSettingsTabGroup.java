/*
 * Base for the settings tab groups: it keeps the controller given at construction and reads the
 * configured account from it.
 */
package de.bravenor.mahoe.gui.utils;

import de.bravenor.mahoe.gui.controller.SettingsController;
import de.willuhn.jameica.hbci.rmi.Konto;

public class AbstractSettingsTabGroup implements SettingsTabGroup<SettingsController>
{
    protected final SettingsController control;

    public AbstractSettingsTabGroup(SettingsController control)
    {
        super();
        this.control = control;
    }

    @Override
    public Konto getAccount()
    {
        // Yields null when getKonto() returns null; otherwise it casts the value held there to
        // Konto, which may itself be null.
        return (control.getKonto() == null) ? null : (Konto) control.getKonto().getValue();
    }

    @Override
    public SettingsController getController()
    {
        return control;
    }
}
