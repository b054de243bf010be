/* Stand-in for Jameica's Version (host program, not served by any registry): the version text of a plug-in manifest. */
package de.willuhn.jameica.plugin;

public class Version {
  private final String text;

  public Version(String text) { this.text = text == null ? "0" : text.trim(); }

  @Override
  public boolean equals(Object o) { return o instanceof Version && text.equals(((Version) o).text); }

  @Override
  public int hashCode() { return text.hashCode(); }

  @Override
  public String toString() { return text; }
}
