package de.bravenor.mahoe.gui.controller;

import de.willuhn.jameica.hbci.gui.input.KontoInput;

/**
 * Common contract of the settings controllers: save, account selection and statement support.
 */
public interface SettingsController
{

    /**
     * Eigentlicher Speicher-Code.
     */
    public abstract void speichern();

    /**
     * Liefert ein Eingabe-Feld mit der Liste aller Konten.
     * 
     * @return Auswahl der Konten.
     */
    public abstract KontoInput getKonto();

    /**
     * @return Gibt an, ob die Bank Kontoauszüge unterstützt.
     */
    boolean supportsStatements();

}
