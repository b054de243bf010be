/* Stand-in for Jameica's StatusBarMessage (host program, not served by any registry): a short text for the status bar with its kind
 * (the plug-in passes 1 for errors and 2 for hints). */
package de.willuhn.jameica.messaging;

public class StatusBarMessage implements Message {
  public static final int TYPE_SUCCESS = 0;
  public static final int TYPE_ERROR = 1;
  public static final int TYPE_INFO = 2;

  private final String text;
  private final int type;

  public StatusBarMessage(String text, int type) {
    this.text = text;
    this.type = type;
  }

  public String getText() { return text; }

  public int getType() { return type; }
}
