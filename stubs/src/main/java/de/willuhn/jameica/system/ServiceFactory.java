/* Stand-in for Jameica's service factory (host program, not served by any registry): services registered under
 * (plug-in class, name), made on the first lookup, e.g. Hibiscus' "database". */
package de.willuhn.jameica.system;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
  private final Map<String, Callable<?>> services = new ConcurrentHashMap<>();

  public void register(Class<?> plugin, String name, Callable<?> service) {
    services.put(plugin.getName() + ":" + name, service);
  }

  public Object lookup(Class<?> plugin, String name) throws Exception {
    Callable<?> s = services.get(plugin.getName() + ":" + name);
    if (s == null) throw new Exception("service " + name + " of " + plugin.getName() + " not found");
    return s.call();
  }
}
