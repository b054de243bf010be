/* Stand-in for Jameica's Base64 helper (host program, not served by any registry): wraps java.util.Base64. */
package de.willuhn.util;

public final class Base64 {
  private Base64() {}

  public static String encode(byte[] data) { return java.util.Base64.getEncoder().encodeToString(data); }

  public static byte[] decode(String text) { return java.util.Base64.getMimeDecoder().decode(text); }
}
