/* Stand-in for Jameica's plug-in loader (host program, not served by any registry): loads plug-ins from their plugin.xml,
 * calls update(oldVersion) when the version differs from the one of the last run, then init(); holds the loaded plug-ins. */
package de.willuhn.jameica.plugin;

import de.willuhn.jameica.system.Settings;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

public class PluginLoader {
  private final List<Plugin> plugins = new CopyOnWriteArrayList<>();

  /** Reads the manifest at this URL and creates the plug-in (not yet initialised). */
  public Plugin load(URL pluginXml) throws Exception {
    Manifest m = new Manifest(pluginXml);
    Logger.info("loading plug-in " + m + " from " + m.getPluginDir());
    AbstractPlugin p = (AbstractPlugin) Class.forName(m.getPluginClass()).getDeclaredConstructor().newInstance();
    p.setup(m);
    plugins.add(p);
    return p;
  }

  /** Runs update(oldVersion) if the plug-in's version changed since the last run, then init(). */
  public void init(Plugin p) throws ApplicationException {
    Settings installed = new Settings(PluginLoader.class);
    String key = p.getManifest().getName() + ".version";
    String old = installed.getString(key, null);
    Version now = p.getManifest().getVersion();
    if (old != null && !new Version(old).equals(now)) {
      Logger.info("updating plug-in " + p.getManifest().getName() + " from " + old + " to " + now);
      p.update(new Version(old));
    }
    p.init();
    installed.setAttribute(key, now.toString());
  }

  public Plugin getPlugin(Class<?> pluginClass) {
    for (Plugin p : plugins)
      if (pluginClass.isInstance(p)) return p;
    return null;
  }

  public List<Plugin> getInstalledPlugins() { return new ArrayList<>(plugins); }

  /** Shuts the plug-in down and removes it; with deleteUserData also its work folder. */
  public void unInstall(Manifest manifest, boolean deleteUserData, ProgressMonitor monitor) throws ApplicationException {
    for (Plugin p : plugins) {
      if (p.getManifest() != manifest) continue;
      if (monitor != null) monitor.setStatusText("uninstalling " + manifest.getName());
      p.shutDown();
      plugins.remove(p);
      if (deleteUserData) {
        try (Stream<java.nio.file.Path> files = Files.walk(new File(p.getResources().getWorkPath()).toPath())) {
          for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files.sorted(Comparator.reverseOrder())::iterator)
            Files.delete(f);
        } catch (IOException e) {
          throw new ApplicationException("unable to delete the data of " + manifest.getName(), e);
        }
      }
      if (monitor != null) monitor.setPercentComplete(100);
    }
  }

  /** Shuts all plug-ins down, the last loaded first. */
  public void shutDown() {
    for (int i = plugins.size() - 1; i >= 0; i--) {
      try {
        plugins.get(i).shutDown();
      } catch (RuntimeException e) {
        Logger.error("shutdown of " + plugins.get(i).getManifest() + " failed", e);
      }
    }
  }
}
