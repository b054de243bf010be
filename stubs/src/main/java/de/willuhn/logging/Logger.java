/* Stand-in for Jameica's logger (host program, not served by any registry): prints lines with their level on stderr;
 * the level is taken from the system property jameica.loglevel (TRACE, DEBUG, INFO, WARN, ERROR; default INFO). */
package de.willuhn.logging;

import java.io.PrintStream;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public final class Logger {
  private static volatile Level level = Level.findByName(System.getProperty("jameica.loglevel"), Level.INFO);
  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

  private Logger() {}

  public static Level getLevel() { return level; }

  public static void setLevel(Level l) { if (l != null) level = l; }

  public static boolean isLogging(Level l) { return l.getValue() >= level.getValue(); }

  public static void trace(String msg) { write(Level.TRACE, msg, null); }
  public static void trace(String msg, Throwable t) { write(Level.TRACE, msg, t); }
  public static void debug(String msg) { write(Level.DEBUG, msg, null); }
  public static void debug(String msg, Throwable t) { write(Level.DEBUG, msg, t); }
  public static void info(String msg) { write(Level.INFO, msg, null); }
  public static void info(String msg, Throwable t) { write(Level.INFO, msg, t); }
  public static void warn(String msg) { write(Level.WARN, msg, null); }
  public static void warn(String msg, Throwable t) { write(Level.WARN, msg, t); }
  public static void error(String msg) { write(Level.ERROR, msg, null); }
  public static void error(String msg, Throwable t) { write(Level.ERROR, msg, t); }

  private static void write(Level l, String msg, Throwable t) {
    if (!isLogging(l)) return;
    PrintStream out = System.err;
    synchronized (Logger.class) {
      out.println("[" + LocalTime.now().format(TIME) + "][" + l.getName() + "][" + Thread.currentThread().getName() + "] " + msg);
      if (t != null) {
        // stack traces only from DEBUG on; otherwise the cause line is enough
        if (isLogging(Level.DEBUG)) t.printStackTrace(out);
        else out.println("  caused by: " + t);
      }
    }
  }
}
