/* Stand-in for Jameica's Settings (host program, not served by any registry): key/value settings kept in a properties
 * file in the work folder, written on every change. */
package de.willuhn.jameica.system;

import de.willuhn.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Values live in one Properties object that the constructor loads once. Each setAttribute rewrites
 * the whole file. Read and write errors are only logged, so callers get the default value instead
 * of an exception.
 */
public class Settings {
  private final File file;
  private final Properties props = new Properties();

  /** Settings of the given class, in the file cfg/&lt;class name&gt;.properties of the work folder. */
  public Settings(Class<?> owner) {
    this(new File(new File(Application.getWorkDir(), "cfg"), owner.getName() + ".properties"));
  }

  public Settings(File file) {
    this.file = file;
    if (file.isFile()) {
      try (InputStream in = new FileInputStream(file)) {
        props.load(in);
      } catch (IOException e) {
        Logger.error("unable to read settings " + file, e);
      }
    }
  }

  public synchronized String getString(String key, String def) { return props.getProperty(key, def); }

  public synchronized boolean getBoolean(String key, boolean def) {
    String v = props.getProperty(key);
    return v == null ? def : Boolean.parseBoolean(v.trim());
  }

  public synchronized int getInt(String key, int def) {
    String v = props.getProperty(key);
    try {
      return v == null ? def : Integer.parseInt(v.trim());
    } catch (NumberFormatException e) {
      Logger.warn("setting " + key + " is no number: " + v);
      return def;
    }
  }

  public synchronized double getDouble(String key, double def) {
    String v = props.getProperty(key);
    try {
      return v == null ? def : Double.parseDouble(v.trim());
    } catch (NumberFormatException e) {
      Logger.warn("setting " + key + " is no number: " + v);
      return def;
    }
  }

  /** Sets the value; null removes it. */
  public synchronized void setAttribute(String key, String value) {
    if (value == null) props.remove(key);
    else props.setProperty(key, value);
    store();
  }

  public void setAttribute(String key, boolean value) { setAttribute(key, Boolean.toString(value)); }

  public void setAttribute(String key, int value) { setAttribute(key, Integer.toString(value)); }

  private void store() {
    try {
      file.getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(file)) {
        props.store(out, null);
      }
    } catch (IOException e) {
      Logger.error("unable to write settings " + file, e);
    }
  }
}
