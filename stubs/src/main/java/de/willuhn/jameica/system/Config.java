/* Stand-in for Jameica's system configuration (host program, not served by any registry): the proxy settings, read from
 * config.properties in the work folder (keys proxy.system, https.proxy.host, https.proxy.port). The system property
 * jameica.proxy=HOST:PORT overrides them with a manual proxy, so stand-in servers can point the plug-in at themselves. */
package de.willuhn.jameica.system;

import java.io.File;

public class Config {
  private final Settings settings = new Settings(new File(Application.getWorkDir(), "config.properties"));

  /** Host (part 0) or port (part 1) of the jameica.proxy system property, null if unset. */
  private static String override(int part) {
    String p = System.getProperty("jameica.proxy");
    if (p == null || p.isBlank()) return null;
    int i = p.lastIndexOf(':');
    return part == 0 ? p.substring(0, i).trim() : p.substring(i + 1).trim();
  }

  /** The host's work folder (see Application.getWorkDir()). */
  public String getWorkDir() { return Application.getWorkDir().getAbsolutePath(); }

  public boolean getUseSystemProxy() {
    return override(0) == null && settings.getBoolean("proxy.system", false);
  }

  public String getHttpsProxyHost() {
    String o = override(0);
    return o != null ? o : settings.getString("https.proxy.host", null);
  }

  public int getHttpsProxyPort() {
    String o = override(1);
    return o != null ? Integer.parseInt(o) : settings.getInt("https.proxy.port", -1);
  }
}
