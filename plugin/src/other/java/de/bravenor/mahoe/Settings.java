package de.bravenor.mahoe;

import de.willuhn.jameica.plugin.AbstractPlugin;
import de.willuhn.jameica.plugin.Version;
import de.willuhn.jameica.system.Application;

/**
 * Utility-Klasse, fuer die Verwaltung des Pluginsettings. Es werden zusaetzlich weitere
 * globale Daten fuer das Plugin in der Klasse verwaltet, auf die mittels
 * entsprechenden Getter/Setter zugegriffen werden kann.
 */
public final class Settings {

    /**
     * Default-Konstruktor, eine Utility-Klasse
     */
    private Settings() {
    }

    // Die Pluginsettings
    private static final de.willuhn.jameica.system.Settings MAHOE_SETTINGS = Application.getPluginLoader()
            .getPlugin(MahoeMain.class).getResources().getSettings();

    /**
     * Verwaltung unserer Manifest Version
     */
    private static final AbstractPlugin PLUGIN = (AbstractPlugin) Application.getPluginLoader().getPlugin(MahoeMain.class);

    /**
     * Held in memory only. It stays null until setOldVersion is called during this run, which
     * MahoeMain.update does.
     */
    private static Version oldVersion;

    // Selenium driver vorhanden
    private static boolean seleniumInstalled;

    /**
     * Liefer die alte Version des Plugin zurueck
     *
     * @return oldVersion
     */
    public static Version getOldVersion() {
        return oldVersion;
    }

    /**
     * Gibt den Pfad zum Selenium-Treiber zurueck.
     *
     * @return Selenium-Treiber
     */
    public static String getSeleniumDriver() {

        // An unset path comes back as an empty string, not null.
        return Settings.MAHOE_SETTINGS.getString("Mahoe.seleniumDriver", "");
    }

    /**
     * Gibt die Version des Plugins zurueck.
     *
     * @return Version des Plugins
     */
    public static String getVersion() {
        // This is the version of the running plugin, read from its manifest. oldVersion is the one
        // that an update replaced.
        return Settings.PLUGIN.getManifest().getVersion().toString();
    }

    /**
     * Teilt mit, ob der Selenium-Treiber installiert ist.
     *
     * @return true wenn er installiert ist, ansonsten false
     */
    public static boolean isSeleniumInstalled() {
        // Not stored in the plugin settings, so it is false after every start until set.
        return seleniumInstalled;
    }

    /**
     * Setzt die alte Version des Plugin
     *
     * @param oldVersion
     */
    public static void setOldVersion(final Version oldVersion) {
        Settings.oldVersion = oldVersion;
    }

    /**
     * Setzt den Pfad des Selenium Treibers.
     *
     * @param seleniumDriver Pfad des Selenium-Treibers
     */
    public static void setSeleniumDriver(final String seleniumDriver) {
        Settings.MAHOE_SETTINGS.setAttribute("Mahoe.seleniumDriver", seleniumDriver);
    }

    /**
     * Setzt, ob der Selenium-Treiber installiert ist.
     *
     * @param seleniumInstalled
     */
    public static void setSeleniumInstalled(final Boolean seleniumInstalled) {
        // Unboxing the Boolean throws NullPointerException when null is passed.
        Settings.seleniumInstalled = seleniumInstalled;
    }

    /**
     * Setzt das Flag, ob die BackEnd-Klasse aktualisiert worden ist.
     *
     * @param backEndClassUpdated
     */
    public static void setBackEndClassUpdated(final Boolean backEndClassUpdated) {
       // Stored in the plugin settings, so the flag survives restarts. It reads false until first
       // set.
       Settings.MAHOE_SETTINGS.setAttribute("Mahoe.backEndClassUpdated", backEndClassUpdated);
    }

    /**
     * Holt sich, ob die BackEnd-Klasse aktualisiert worden ist.
     *
     * @return true wenn aktualisiert, ansonsten false
     */
    public static boolean isBackEndClassUpdated() {
        return Settings.MAHOE_SETTINGS.getBoolean("Mahoe.backEndClassUpdated", false);

    }

}
