/*
 * Gives static access to the plugin's options. Persistent values go through the plugin's Jameica
 * settings under "Mahoe." keys, with false or an empty string as the default. The previous version
 * and the Selenium-installed flag live only in static fields and are lost on restart. Both lookups
 * through the plugin loader run when the class initializes, so they depend on the loader already
 * holding MahoeMain.
 */
package de.bravenor.mahoe;

import de.willuhn.jameica.plugin.AbstractPlugin;
import de.willuhn.jameica.plugin.Version;
import de.willuhn.jameica.system.Application;

public final class Settings {

  private static final de.willuhn.jameica.system.Settings MAHOE_SETTINGS =
      Application.getPluginLoader().getPlugin(MahoeMain.class)
          .getResources().getSettings();

  /**
   * Null until setOldVersion is called, which MahoeMain does from update.
   */
  private static Version oldVersion;

  private static final AbstractPlugin PLUGIN =
      (AbstractPlugin) Application.getPluginLoader().getPlugin(MahoeMain.class);

  private static boolean seleniumInstalled;

  public static Version getOldVersion() {
    return oldVersion;
  }

  public static String getSeleniumDriver() {
    // Empty string when no driver was stored.
    return MAHOE_SETTINGS.getString("Mahoe.seleniumDriver", "");
  }

  public static String getVersion() {
    return PLUGIN.getManifest().getVersion().toString();
  }

  public static boolean isBackEndClassUpdated() {
    return MAHOE_SETTINGS.getBoolean("Mahoe.backEndClassUpdated", false);
  }

  public static boolean isSeleniumAutoClose() {
    // False by default, so the backend's sync leaves the browser open unless this is turned on.
    return MAHOE_SETTINGS.getBoolean("Mahoe.seleniumAutoClose", false);
  }

  public static boolean isSeleniumUseDebugLog() {
    return MAHOE_SETTINGS.getBoolean("Mahoe.seleniumDebugLog", false);
  }

  public static boolean isSeleniumInstalled() {
    return seleniumInstalled;
  }

  public static void setBackEndClassUpdated(final Boolean backEndClassUpdated) {
    MAHOE_SETTINGS.setAttribute("Mahoe.backEndClassUpdated",
        backEndClassUpdated);
  }

  public static void setFfProfile(final String ffProfile) {
    MAHOE_SETTINGS.setAttribute("Mahoe.ffProfile", ffProfile);
  }

  public static void setOldVersion(final Version oldVersion) {
    Settings.oldVersion = oldVersion;
  }

  public static void setSeleniumAutoClose(final boolean autoClose) {
    MAHOE_SETTINGS.setAttribute("Mahoe.seleniumAutoClose", autoClose);
  }

  public static void setSeleniumUseDebugLog(final boolean seleniumDebugLog) {
    MAHOE_SETTINGS.setAttribute("Mahoe.seleniumDebugLog", seleniumDebugLog);
  }

  public static void setSeleniumDriver(final String seleniumDriver) {
    MAHOE_SETTINGS.setAttribute("Mahoe.seleniumDriver", seleniumDriver);
  }

  public static void setSeleniumInstalled(final Boolean seleniumInstalled) {
    // Auto-unboxing means passing null throws a NullPointerException.
    Settings.seleniumInstalled = seleniumInstalled;
  }

  private Settings() {
    //Should not be instantiated
  }
}
