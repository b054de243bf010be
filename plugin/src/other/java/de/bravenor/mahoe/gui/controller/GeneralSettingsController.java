package de.bravenor.mahoe.gui.controller;

import de.bravenor.mahoe.Settings;
import de.willuhn.jameica.gui.AbstractControl;
import de.willuhn.jameica.gui.input.FileInput;
import de.willuhn.jameica.hbci.gui.input.KontoInput;

/**
 * Steuert den Dialog mit den allgemeinen Einstellungen.
 * 
 */
public class GeneralSettingsController extends AbstractControl implements SettingsController
{
	private FileInput seleniumDriver;

	public GeneralSettingsController()
	{
		// Wir erhalten keine Fachobjekt
		super(null);
	}

	public FileInput getFileInput()
	{
		if (seleniumDriver == null)
		{
			String driver = Settings.getSeleniumDriver();
			seleniumDriver = new FileInput(driver, false);
		}
		return seleniumDriver;
	}

	/**
	 * Speichert die Einstellungen
	 * 
	 * @see de.bravenor.mahoe.gui.controller.SettingsController#speichern()
	 */
	@Override
	public void speichern()
	{
		String driver = (String) getFileInput().getValue();
		if (driver == null)
		{
			// An empty field is stored as an empty string, never as null.
			driver = "";
		}
		Settings.setSeleniumDriver(driver);
	}

	/**
	 * @see de.bravenor.mahoe.gui.controller.SettingsController#getKonto()
	 */
	@Override
	public KontoInput getKonto()
	{
		// Wir haben kein Fachobjekt aus dem wir das Konto holen koennten
		return null;
	}

	/**
	 * @see de.bravenor.mahoe.gui.controller.SettingsController#supportsStatements()
	 */
	@Override
	public boolean supportsStatements()
	{
		// No account, so no statement support.
		return false;
	}

}
