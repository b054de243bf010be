/* Stand-in for Jameica's Version (host program, not served by any registry): a dotted version number, compared part by part. */
package de.willuhn.jameica.plugin;

import java.io.Serializable;

public class Version implements Comparable<Version>, Serializable {
  private static final long serialVersionUID = 1L;
  private final String text;

  public Version(String text) { this.text = text == null ? "0" : text.trim(); }

  private int[] parts() {
    String[] s = text.split("[.-]");
    int[] p = new int[s.length];
    for (int i = 0; i < s.length; i++) p[i] = s[i].matches("\\d+") ? Integer.parseInt(s[i]) : 0;
    return p;
  }

  @Override
  public int compareTo(Version o) {
    int[] a = parts(), b = o.parts();
    for (int i = 0; i < Math.max(a.length, b.length); i++) {
      int x = i < a.length ? a[i] : 0, y = i < b.length ? b[i] : 0;
      if (x != y) return Integer.compare(x, y);
    }
    return 0;
  }

  @Override
  public boolean equals(Object o) { return o instanceof Version && compareTo((Version) o) == 0; }

  @Override
  public int hashCode() { return text.replaceAll("(\\.0)+$", "").hashCode(); }

  @Override
  public String toString() { return text; }
}
