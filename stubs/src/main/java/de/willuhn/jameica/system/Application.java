/* Stand-in for Jameica's Application (host program, not served by any registry): static access to the host's parts.
 * Work folder: system property jameica.workdir, default ${user.home}/.jameica-standin. */
package de.willuhn.jameica.system;

import de.willuhn.jameica.messaging.MessagingFactory;
import de.willuhn.jameica.plugin.PluginLoader;

import java.io.File;

public final class Application {
  private static ApplicationCallback callback;
  private static Config config;
  private static MessagingFactory messaging;
  private static PluginLoader pluginLoader;
  private static SSLFactory sslFactory;
  private static ServiceFactory serviceFactory;

  private Application() {}

  public static File getWorkDir() {
    File dir = new File(System.getProperty("jameica.workdir", System.getProperty("user.home") + "/.jameica-standin"));
    dir.mkdirs();
    return dir.getAbsoluteFile();
  }

  public static synchronized ApplicationCallback getCallback() {
    if (callback == null) callback = new ApplicationCallback();
    return callback;
  }

  /** Puts another callback in place (e.g. one answering without a terminal in tests). */
  public static synchronized void setCallback(ApplicationCallback cb) { callback = cb; }

  public static synchronized Config getConfig() {
    if (config == null) config = new Config();
    return config;
  }

  public static synchronized MessagingFactory getMessagingFactory() {
    if (messaging == null) messaging = new MessagingFactory();
    return messaging;
  }

  public static synchronized PluginLoader getPluginLoader() {
    if (pluginLoader == null) pluginLoader = new PluginLoader();
    return pluginLoader;
  }

  public static synchronized SSLFactory getSSLFactory() {
    if (sslFactory == null) sslFactory = new SSLFactory();
    return sslFactory;
  }

  public static synchronized ServiceFactory getServiceFactory() {
    if (serviceFactory == null) serviceFactory = new ServiceFactory();
    return serviceFactory;
  }
}
