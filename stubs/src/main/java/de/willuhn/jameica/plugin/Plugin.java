/* Stand-in for Jameica's Plugin (host program, not served by any registry): what the host knows of a loaded plug-in. */
package de.willuhn.jameica.plugin;

import de.willuhn.util.ApplicationException;

public interface Plugin {
  Manifest getManifest();

  PluginResources getResources();

  void init() throws ApplicationException;

  void update(Version oldVersion) throws ApplicationException;

  void shutDown();
}
