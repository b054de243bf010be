package de.bravenor.mahoe.utils;

import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.Base64;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * Klasse für Passwort-Verschlüsselung mit der Jameica-SSLFactory.
 * 
 */
@SuppressWarnings({ "PMD.LooseCoupling", "PMD.ShortVariable", "PMD.AvoidDuplicateLiterals" })
public final class Crypto
{

  /**
   * Methode zum verschlüsseln mittels des Jameica-SSLFactory.
   * 
   * @param plaintext
   *          Klartext
   * @return Encrypted <code>String</code>.
   * @throws GeneralSecurityException
   *           , Verschlüsseln nicht erfolgreich.
   */
  public static String encrypt(final char[] plaintext) throws GeneralSecurityException {
    if (plaintext == null)
    {
      throw new GeneralSecurityException(I18N.tr("Crypto.argumentCannotBeNull"));
    }

    Logger.debug("encrypting password with system certificate");
    // charsToBytes zeroes the array it is given, so it gets a clone; the caller's plaintext stays
    // intact and only the copy is wiped.
    byte[] byteArray = charsToBytes(plaintext.clone());
    ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);

    // Verschlüsseln
    ClearableByteArrayOutputStream bos = new ClearableByteArrayOutputStream();
    try {
      Application.getSSLFactory().encrypt(bis, bos);
      // The UTF-8 bytes are overwritten as soon as the SSLFactory has read them, so the plaintext
      // in bytes is only held during encryption.
      Arrays.fill(byteArray, (byte) 0);
      String encypted = Base64.encode(bos.toByteArray());
      bos.clear();
      return encypted;
    } catch (Exception e)
    {
      throw new GeneralSecurityException(I18N.tr("Crypto.encryptError"), e);
    }
  }

  /**
   * Methode zum entschlüsseln mittels des Jameica-SSLFactory.
   * 
   * @param encryptedText
   *          Der Base64 kodierte String.
   * @return Decrypted <code>char[]</code>.
   * @throws GeneralSecurityException
   */
  public static char[] decrypt(String encryptedText) throws GeneralSecurityException {
    if (encryptedText == null)
    {
      throw new GeneralSecurityException(I18N.tr("Crypto.argumentCannotBeNull"));
    }

    Logger.debug("decrypting database password");
    try
    {
      // Base64-dekodieren
      ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(encryptedText));

      // Outputstream fuer entschluesselte Daten
      ClearableByteArrayOutputStream bos = new ClearableByteArrayOutputStream();

      // Entschluesseln
      Application.getSSLFactory().decrypt(bis, bos);
      // bytesToChars zeroes the byte array it receives, so the decrypted bytes do not outlive the
      // conversion.
      final char[] decrypted = bytesToChars(bos.toByteArray());
      bos.clear();

      return decrypted;
    } catch (Exception e)
    {
      // Fehler werden als GeneralSecurityException weitergegeben
      throw new GeneralSecurityException(I18N.tr("Crypto.decrpytError"), e);
    }
  }

  /**
   * Prevent instantiations of this class.
   */
  private Crypto()
  {
    throw new AssertionError("Instantiating utility class...");
  }

  /**
   * Encode characters to bytes according to UTF8.
   *
   * @param chars the data to encode
   * @return UTF-8 encoded bytes
   */
  private static byte[] charsToBytes(char[] chars) {
      // wrap shares the array without copying, so the caller's chars and this buffer hold the same
      // data.
      final CharBuffer charBuffer = CharBuffer.wrap(chars);
      final ByteBuffer byteBuffer = StandardCharsets.UTF_8.encode(charBuffer);
      Arrays.fill(chars, (char) 0);
      clearCharBuffer(charBuffer);

      // The encoder's backing array can be larger than the encoded data; only the first limit()
      // bytes are result, the rest is spare capacity.
      final byte[] bytes = Arrays.copyOf(byteBuffer.array(), byteBuffer.limit());
      clearByteBuffer(byteBuffer);

      return bytes;
  }
  /**
   * Decode UTF8 encoded bytes to characters.
   *
   * @param bytes the data to decode
   * @return the characters
   */
  private static char[] bytesToChars(byte[] bytes) {
      final ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
      final CharBuffer charBuffer = StandardCharsets.UTF_8.decode(byteBuffer);

      Arrays.fill(bytes, (byte) 0);
      clearByteBuffer(byteBuffer);

      final char[] chars = Arrays.copyOf(charBuffer.array(), charBuffer.limit());
      clearCharBuffer(charBuffer);

      return chars;
  }

  /**
   * Überschreibt den gesamten Puffer mit Nullen.
   *
   * @param byteBuffer
   */
  private static void clearByteBuffer(ByteBuffer byteBuffer) {
      // Overwrite in case a previous version of a buffer might
      // have been left in a portion of the encoded buffer
      byteBuffer.clear();
      // clear() sets position to 0 and limit to capacity, so this loop overwrites the whole
      // backing array, including bytes past the old limit.
      while (byteBuffer.hasRemaining()) {
          byteBuffer.put((byte) 0);
      }
  }
  /**
   * Überschreibt den gesamten Puffer mit Nullen.
   *
   * @param charBuffer
   */
  private static void clearCharBuffer(CharBuffer charBuffer) {
      // Overwrite in case a previous version of a buffer might
      // have been left in a portion of the encoded buffer
      charBuffer.clear();
      while (charBuffer.hasRemaining()) {
          charBuffer.put((char) 0);
      }
  }
}
