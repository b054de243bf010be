/* Stand-in for Jameica's Wallet (host program, not served by any registry): a key/value store in the folder wallet/ of the
 * work folder, encrypted with the key pair of the SSL factory and written on every change. */
package de.willuhn.jameica.security;

import de.willuhn.jameica.system.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.HashMap;

public class Wallet {
  private final File file;
  private HashMap<String, Serializable> data;

  public Wallet(Class<?> owner) {
    this.file = new File(new File(Application.getWorkDir(), "wallet"), owner.getName() + ".wallet");
  }

  @SuppressWarnings("unchecked")
  private HashMap<String, Serializable> data() throws Exception {
    if (data == null) {
      data = new HashMap<>();
      if (file.isFile()) {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        Application.getSSLFactory().decrypt(new ByteArrayInputStream(Files.readAllBytes(file.toPath())), plain);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain.toByteArray()))) {
          data = (HashMap<String, Serializable>) in.readObject();
        }
      }
    }
    return data;
  }

  public synchronized Serializable get(String key) throws Exception { return data().get(key); }

  /** Stores the value; null removes the key. */
  public synchronized void set(String key, Serializable value) throws Exception {
    if (value == null) data().remove(key);
    else data().put(key, value);
    ByteArrayOutputStream plain = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(plain)) {
      out.writeObject(data);
    }
    ByteArrayOutputStream enc = new ByteArrayOutputStream();
    Application.getSSLFactory().encrypt(new ByteArrayInputStream(plain.toByteArray()), enc);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), enc.toByteArray());
  }
}
