/* Stand-in for Jameica's FileFinder (host program, not served by any registry): finds files below a folder whose names match patterns. */
package de.willuhn.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FileFinder {
  private final File base;
  private final List<Pattern> patterns = new ArrayList<>();

  public FileFinder(File base) { this.base = base; }

  /** Adds a regular expression the file name must match. */
  public void matches(String regex) { patterns.add(Pattern.compile(regex)); }

  public File[] findRecursive() {
    List<File> found = new ArrayList<>();
    find(base, found);
    return found.toArray(new File[0]);
  }

  private void find(File dir, List<File> found) {
    File[] files = dir == null ? null : dir.listFiles();
    if (files == null) return;
    for (File f : files) {
      if (f.isDirectory()) find(f, found);
      else if (patterns.isEmpty() || patterns.stream().anyMatch(p -> p.matcher(f.getName()).matches())) found.add(f);
    }
  }
}
