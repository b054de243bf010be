/* Stand-in for Jameica's start class (host program, not served by any registry): loads every plugin.xml on the class
 * path, starts the plug-ins, registers their auto-register message consumers, sends the "system started" message and
 * prints the banks the synchronize backends support. Then, with the argument "gui", opens the window; otherwise it reads
 * Hibiscus commands from stdin until "ende" or the end of input. Status bar messages are printed on the terminal. */
package de.willuhn.jameica;

import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.hbci.HBCI;
import de.willuhn.jameica.hbci.HibiscusConsole;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.synchronize.AbstractSynchronizeBackend;
import de.willuhn.jameica.hbci.synchronize.ClassScan;
import de.willuhn.jameica.hbci.synchronize.SynchronizeEngine;
import de.willuhn.jameica.messaging.Message;
import de.willuhn.jameica.messaging.MessageConsumer;
import de.willuhn.jameica.messaging.MessagingFactory;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.messaging.SystemMessage;
import de.willuhn.jameica.plugin.Plugin;
import de.willuhn.jameica.plugin.PluginLoader;
import de.willuhn.jameica.system.Application;
import de.willuhn.jameica.system.ApplicationCallback;
import de.willuhn.logging.Logger;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Main {
  private static boolean started;

  private Main() {}

  public static void main(String[] args) throws Exception {
    start();
    printBanks();
    try {
      if (Arrays.asList(args).contains("gui")) GUI.startWindow();
      else HibiscusConsole.run(ApplicationCallback.getStdin(), System.out);
    } finally {
      Application.getPluginLoader().shutDown();
    }
  }

  /** Starts the host without any user interface (once per run): loads and initialises the plug-ins and sends "system started". */
  public static synchronized void start() throws Exception {
    if (started) return;
    started = true;
    // Jameica runs in the language of its configuration, German unless set otherwise
    Locale.setDefault(Locale.GERMANY);
    // the services Hibiscus declares
    Application.getServiceFactory().register(HBCI.class, "database", Settings::getDBService);
    MessagingFactory messaging = Application.getMessagingFactory();
    messaging.registerMessageConsumer(new StatusBarPrinter());
    PluginLoader loader = Application.getPluginLoader();
    List<Plugin> plugins = new ArrayList<>();
    for (URL url : Collections.list(Main.class.getClassLoader().getResources("plugin.xml")))
      plugins.add(loader.load(url));
    // the host's own plug-ins (Hibiscus) first, they are what the others build on
    plugins.sort((a, b) -> Boolean.compare(!a.getClass().getName().startsWith("de.willuhn."),
        !b.getClass().getName().startsWith("de.willuhn.")));
    for (Plugin p : plugins) {
      loader.init(p);
      for (Class<? extends MessageConsumer> c : ClassScan.find(p.getClass(), MessageConsumer.class)) {
        try {
          MessageConsumer mc = c.getConstructor().newInstance();
          if (mc.autoRegister()) {
            Logger.debug("registering message consumer " + c.getName());
            messaging.registerMessageConsumer(mc);
          }
        } catch (NoSuchMethodException e) {
          // consumers without a public no-arg constructor are registered by whoever creates them
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
          Logger.error("message consumer " + c.getName() + " cannot be created", e);
        }
      }
    }
    messaging.sendMessage(new SystemMessage(SystemMessage.SYSTEM_STARTED, "system started"));
  }

  /** Prints each bank (BLZ and name) that a synchronize backend offers through its static getBlzSupported(). */
  static void printBanks() {
    for (AbstractSynchronizeBackend<?> b : SynchronizeEngine.getBackends()) {
      try {
        Method m = b.getClass().getMethod("getBlzSupported");
        if (!Modifier.isStatic(m.getModifiers())) continue;
        System.out.println(b.getName() + ":");
        for (Map.Entry<?, ?> e : ((Map<?, ?>) m.invoke(null)).entrySet())
          System.out.println("  " + e.getKey() + "  " + e.getValue());
      } catch (NoSuchMethodException e) {
        System.out.println(b.getName());
      } catch (ReflectiveOperationException e) {
        Logger.error("banks of " + b.getName() + " unknown", e);
      }
    }
  }

  /** Shows status bar messages on the terminal. */
  private static final class StatusBarPrinter implements MessageConsumer {
    @SuppressWarnings("rawtypes")
    @Override
    public Class[] getExpectedMessageTypes() { return new Class[] {StatusBarMessage.class}; }

    @Override
    public void handleMessage(Message message) {
      StatusBarMessage m = (StatusBarMessage) message;
      String kind = m.getType() == StatusBarMessage.TYPE_ERROR ? "Fehler" : m.getType() == StatusBarMessage.TYPE_SUCCESS ? "OK" : "Info";
      System.out.println("[Status/" + kind + "] " + m.getText());
    }

    @Override
    public boolean autoRegister() { return false; }
  }
}
