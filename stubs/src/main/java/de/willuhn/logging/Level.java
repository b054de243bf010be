/* Stand-in for Jameica's log level (host program, not served by any registry): the levels the plug-in compares, ordered by value. */
package de.willuhn.logging;

public final class Level {
  public static final Level TRACE = new Level("TRACE", 0);
  public static final Level DEBUG = new Level("DEBUG", 1);
  public static final Level INFO = new Level("INFO", 2);
  public static final Level WARN = new Level("WARN", 3);
  public static final Level ERROR = new Level("ERROR", 4);
  private static final Level[] ALL = {TRACE, DEBUG, INFO, WARN, ERROR};

  private final String name;
  private final int value;

  private Level(String name, int value) {
    this.name = name;
    this.value = value;
  }

  public String getName() { return name; }

  public int getValue() { return value; }

  /** The level of this name (case-insensitive), or the default if unknown. */
  public static Level findByName(String name, Level def) {
    for (Level l : ALL)
      if (l.name.equalsIgnoreCase(name == null ? "" : name.trim())) return l;
    return def;
  }

  @Override
  public String toString() { return name; }
}
