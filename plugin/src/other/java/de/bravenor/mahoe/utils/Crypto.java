/*
 * Encrypts and decrypts secret text with the application's SSL factory, exchanging ciphertext as
 * Base64 strings and plaintext as char arrays. Characters are converted to and from UTF-8 bytes by
 * two helpers. On the normal path, intermediate plaintext arrays, NIO buffers and output streams
 * are overwritten with zeros once their content has been copied onward. Every failure inside
 * either public method surfaces as a GeneralSecurityException.
 */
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

public final class Crypto {

  /**
   * Method to decrypts the given encrypted text.
   *
   * @param encryptedText The text to decrypt.
   *
   * @return The decrypted text as a char array.
   *
   * @throws GeneralSecurityException General error.
   */
  public static char[] decrypt(final String encryptedText)
      throws GeneralSecurityException {

    // Null input fails before any logging, decoding or decryption takes place.
    if (encryptedText == null) {
      throw new GeneralSecurityException(I18N.tr("Crypto.argumentCannotBeNull"));
    }

    Logger.debug("decrypting database password");

    try {
      final ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(encryptedText));

      final ClearableByteArrayOutputStream bos = new ClearableByteArrayOutputStream();

      // The factory reads the ciphertext bytes from bis and writes the decrypted plaintext bytes
      // into bos.
      Application.getSSLFactory().decrypt(bis, bos);

      // toByteArray returns a copy; bytesToChars zeros that copy, and the clear call below zeros
      // the stream's own buffer.
      final char[] decrypted = bytesToChars(bos.toByteArray());

      bos.clear();

      return decrypted;
    }
    catch (final Exception e) {

      // Any exception from decoding, decryption or conversion is wrapped, so callers only have to
      // handle GeneralSecurityException.
      throw new GeneralSecurityException(I18N.tr("Crypto.decrpytError"), e);
    }
  }

  /**
   * Encrypts using the system certificate.
   *
   * @param plaintext The text to encrypt.
   *
   * @return The encrypted text, Base64 encoded.
   *
   * @throws GeneralSecurityException General error.
   */
  public static String encrypt(final char[] plaintext)
      throws GeneralSecurityException {
    if (plaintext == null) {
      throw new GeneralSecurityException(I18N.tr("Crypto.argumentCannotBeNull"));
    }

    Logger.debug("encrypting password with system certificate");

    // The input is cloned because charsToBytes zeros the array it receives, which leaves the
    // caller's chars intact.
    final byte[] byteArray = charsToBytes(plaintext.clone());

    Logger.debug("Bytes: " + byteArray);

    final ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);

    final ClearableByteArrayOutputStream bos = new ClearableByteArrayOutputStream();

    try {
            // Jameica Encryption
      Application.getSSLFactory().encrypt(bis, bos);

      // bis wraps this same array, so zeroing it also wipes the plaintext the stream reads from.
      Arrays.fill(byteArray, (byte) 0);

      final String encypted = Base64.encode(bos.toByteArray());

      bos.clear();

      return encypted;
    }
    catch (final Exception e) {

      throw new GeneralSecurityException(I18N.tr("Crypto.encrpytError"), e);
    }
  }

  /**
   * Decodes the bytes as UTF-8 into a new char array of exactly the decoded length, then zeros the
   * input bytes and both buffers.
   */
  private static char[] bytesToChars(final byte[] bytes) {

    final ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
    // decode with UTF-8
    final CharBuffer charBuffer = StandardCharsets.UTF_8.decode(byteBuffer);

    Arrays.fill(bytes, (byte) 0);
    clearByteBuffer(byteBuffer);

    // The decoder's backing array can be longer than its content, so only the first limit() chars
    // are copied; for example, the two bytes of one accented letter decode to limit 1.
    final char[] result = Arrays.copyOf(charBuffer.array(), charBuffer.limit());

    clearCharBuffer(charBuffer);

    return result;
  }

  /**
   * Mirror of bytesToChars: encodes as UTF-8, zeros the input chars and both buffers, and returns
   * a right-sized byte array.
   */
  private static byte[] charsToBytes(final char[] chars) {
    final CharBuffer charBuffer = CharBuffer.wrap(chars);
    // encode with UTF-8
    final ByteBuffer byteBuffer = StandardCharsets.UTF_8.encode(charBuffer);
    Arrays.fill(chars, (char) 0);
    clearCharBuffer(charBuffer);

    // The encoder reserves more room than it writes, so the copy stops at limit(); one ASCII char
    // gives limit 1.
    final byte[] result = Arrays.copyOf(byteBuffer.array(), byteBuffer.limit());

    clearByteBuffer(byteBuffer);

    return result;
  }

  /**
   * clear() only resets position and limit to the full capacity without erasing anything, so the
   * loop then writes a zero into every slot of the backing storage.
   */
  private static void clearByteBuffer(final ByteBuffer byteBuffer) {
    byteBuffer.clear();
    while (byteBuffer.hasRemaining()) {
      byteBuffer.put((byte) 0);
    }
  }

  private static void clearCharBuffer(final CharBuffer charBuffer) {
    charBuffer.clear();
    while (charBuffer.hasRemaining()) {
      charBuffer.put((char) 0);
    }
  }

  /**
   * Throwing here makes even reflective instantiation fail.
   */
  private Crypto() {
    throw new AssertionError("Instantiating utility class...");
  }

}
