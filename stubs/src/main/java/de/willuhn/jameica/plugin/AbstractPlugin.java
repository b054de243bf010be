/* Stand-in for Jameica's AbstractPlugin (host program, not served by any registry): base class of a plug-in; the plug-in
 * loader hands it its manifest and resources before init(). */
package de.willuhn.jameica.plugin;

import de.willuhn.util.ApplicationException;

public abstract class AbstractPlugin implements Plugin {
  private Manifest manifest;
  private PluginResources resources;

  void setup(Manifest manifest) {
    this.manifest = manifest;
    this.resources = new PluginResources(manifest);
  }

  @Override
  public Manifest getManifest() { return manifest; }

  @Override
  public PluginResources getResources() { return resources; }

  @Override
  public void init() throws ApplicationException {}

  @Override
  public void update(Version oldVersion) throws ApplicationException {}

  @Override
  public void shutDown() {}
}
