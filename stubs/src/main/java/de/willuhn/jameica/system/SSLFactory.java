/* Stand-in for Jameica's SSLFactory (host program, not served by any registry): an RSA key pair kept in the folder keys/
 * of the work folder; encrypt/decrypt wrap a fresh AES key with RSA and the data with AES-GCM. */
package de.willuhn.jameica.system;

import de.willuhn.logging.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the RSA key pair as plain encoded key files with no password, and creates them without
 * asking anyone. Jameica instead holds its keys in a keystore that is guarded by the master
 * password the user enters at start.
 */
public class SSLFactory {
  private static final String RSA = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
  private static final String AES = "AES/GCM/NoPadding";
  private KeyPair keys;

  private synchronized KeyPair keys() throws Exception {
    if (keys != null) return keys;
    File dir = new File(Application.getWorkDir(), "keys");
    File priv = new File(dir, "private.key");
    File pub = new File(dir, "public.key");
    KeyFactory kf = KeyFactory.getInstance("RSA");
    if (priv.isFile() && pub.isFile()) {
      keys = new KeyPair(kf.generatePublic(new X509EncodedKeySpec(Files.readAllBytes(pub.toPath()))),
          kf.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(priv.toPath()))));
    } else {
      Logger.info("creating new RSA key pair in " + dir);
      KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
      gen.initialize(2048);
      keys = gen.generateKeyPair();
      dir.mkdirs();
      Files.write(pub.toPath(), keys.getPublic().getEncoded());
      Files.write(priv.toPath(), keys.getPrivate().getEncoded());
      priv.setReadable(false, false);
      priv.setReadable(true, true);
    }
    return keys;
  }

  public void encrypt(InputStream in, OutputStream out) throws Exception {
    KeyGenerator kg = KeyGenerator.getInstance("AES");
    kg.init(128);
    SecretKey aes = kg.generateKey();
    Cipher rsa = Cipher.getInstance(RSA);
    rsa.init(Cipher.ENCRYPT_MODE, keys().getPublic());
    byte[] wrapped = rsa.doFinal(aes.getEncoded());
    byte[] iv = new byte[12];
    new SecureRandom().nextBytes(iv);
    Cipher c = Cipher.getInstance(AES);
    c.init(Cipher.ENCRYPT_MODE, aes, new GCMParameterSpec(128, iv));
    DataOutputStream dos = new DataOutputStream(out);
    dos.writeShort(wrapped.length);
    dos.write(wrapped);
    dos.write(iv);
    dos.write(c.doFinal(in.readAllBytes()));
    dos.flush();
  }

  public void decrypt(InputStream in, OutputStream out) throws Exception {
    DataInputStream dis = new DataInputStream(in);
    byte[] wrapped = new byte[dis.readUnsignedShort()];
    dis.readFully(wrapped);
    byte[] iv = new byte[12];
    dis.readFully(iv);
    Cipher rsa = Cipher.getInstance(RSA);
    rsa.init(Cipher.DECRYPT_MODE, keys().getPrivate());
    SecretKey aes = new SecretKeySpec(rsa.doFinal(wrapped), "AES");
    Cipher c = Cipher.getInstance(AES);
    c.init(Cipher.DECRYPT_MODE, aes, new GCMParameterSpec(128, iv));
    out.write(c.doFinal(dis.readAllBytes()));
    out.flush();
  }
}
