package de.bravenor.mahoe.gui.controller;

import de.bravenor.mahoe.Settings;
import de.willuhn.jameica.gui.AbstractControl;
import de.willuhn.jameica.gui.input.CheckboxInput;
import de.willuhn.jameica.gui.input.FileInput;
import de.willuhn.jameica.hbci.gui.input.KontoInput;

/**
 * Control Klasse für Allgemeine Einstellungen
 */
public class GeneralSettingsController extends AbstractControl implements SettingsController
{
	/** Grunddaten */
	private FileInput seleniumDriver;

	private CheckboxInput seleniumAutoclose;

	private CheckboxInput seleniumUseDebugLogLevel;

	/**
	 * ct.
	 */
	public GeneralSettingsController()
	{
		// No parent view is passed to AbstractControl.
		super(null);
	}

	/**
	 * Liefert Checkbox für das Pflichtfeld "Selenium Window schließen".
	 * 
	 * @return Checkbox-Feld.
	 */
	public CheckboxInput getAutoCloseInput()
	{
		if (seleniumAutoclose == null)
		{
			// The checkbox is created once from the stored setting. Later calls return the same
			// widget, so speichern reads what the user changed.
			seleniumAutoclose = new CheckboxInput(Settings.isSeleniumAutoClose());
		}
		return seleniumAutoclose;
	}

	/**
	 * Liefert ein Input-Feld fuer das Pflichtfeld "Selenium-Treiber".
	 * 
	 * @return Input-Feld.
	 */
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
	 * Liefert null für die Kontoauswahl.
	 */
	@Override
	public KontoInput getKonto()
	{
		// These are global settings with no account behind them, so there is no account selection
		// to offer.
		return null;
	}

	/**
	 * Liefert Checkbox für das Pflichtfeld "Selenium Log in Debug Level".
	 * 
	 * @return Checkbox-Feld.
	 */
	public CheckboxInput getSeleniumUseDebugLogLevel()
	{
		if (seleniumUseDebugLogLevel == null)
		{
			seleniumUseDebugLogLevel = new CheckboxInput(Settings.isSeleniumUseDebugLog());
		}
		return seleniumUseDebugLogLevel;
	}

	/**
	 * Liefert false für die Liste der Umsätze.
	 */
	@Override
	public boolean supportsStatements()
	{
		return false;
	}

	/**
	 * Methode zum Speichern von Informationen.
	 */
	@Override
	public void speichern()
	{
		// An untouched or empty input can return null. It is stored as an empty driver path, so
		// Settings never receives null.
		String driver = (String) getFileInput().getValue();
		if (driver == null)
		{
			driver = "";
		}
		Settings.setSeleniumDriver(driver);

		// A null checkbox value is saved as false, the same as an unticked box.
		Boolean autoClose = (Boolean) getAutoCloseInput().getValue();
		if (autoClose == null)
		{
			autoClose = false;
		}
		Settings.setSeleniumAutoClose(autoClose);

		Boolean useDebugLogLevel = (Boolean) getSeleniumUseDebugLogLevel().getValue();
		if (useDebugLogLevel == null)
		{
			useDebugLogLevel = false;
		}
		Settings.setSeleniumUseDebugLog(useDebugLogLevel);
	}
}
