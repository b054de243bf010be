/* Stand-in for Jameica's plug-in resources (host program, not served by any registry): the plug-in's settings (a properties
 * file in the work folder) and its own work folder plugins/<name> below the host's work folder. */
package de.willuhn.jameica.plugin;

import de.willuhn.jameica.system.Application;
import de.willuhn.jameica.system.Settings;

import java.io.File;

public class PluginResources {
  private final Manifest manifest;
  private Settings settings;

  PluginResources(Manifest manifest) { this.manifest = manifest; }

  public synchronized Settings getSettings() {
    if (settings == null)
      settings = new Settings(new File(new File(Application.getWorkDir(), "cfg"), manifest.getPluginClass() + ".properties"));
    return settings;
  }

  /** The plug-in's work folder, created if missing. */
  public String getWorkPath() {
    File dir = new File(new File(Application.getWorkDir(), "plugins"), manifest.getName());
    dir.mkdirs();
    return dir.getAbsolutePath();
  }
}
