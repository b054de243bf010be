/* Stand-in for Jameica's SystemMessage (host program, not served by any registry): a state change of the host, e.g. "system started" (code 1). */
package de.willuhn.jameica.messaging;

public class SystemMessage implements Message {
  public static final int SYSTEM_STARTED = 1;
  public static final int SYSTEM_SHUTDOWN = 2;

  private final int statusCode;
  private final String text;

  public SystemMessage(int statusCode, String text) {
    this.statusCode = statusCode;
    this.text = text;
  }

  public int getStatusCode() { return statusCode; }

  public String getText() { return text; }
}
