/* Stand-in for Jameica's plug-in Manifest (host program, not served by any registry): the content of a plugin.xml.
 * Read: root element <plugin> with the attributes name, version, class (and optional buildnumber, builddate), the child
 * elements description, homepage (or url), license. The plug-in folder is the folder holding plugin.xml on disk (or holding the jar it is in). */
package de.willuhn.jameica.plugin;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Manifest {
  private final Element root;
  private final String pluginDir;

  public Manifest(URL pluginXml) throws Exception {
    try (InputStream in = pluginXml.openStream()) {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      root = f.newDocumentBuilder().parse(in).getDocumentElement();
    }
    File xml = "jar".equals(pluginXml.getProtocol())
        ? new File(((JarURLConnection) pluginXml.openConnection()).getJarFileURL().toURI())
        : new File(pluginXml.toURI());
    pluginDir = xml.getAbsoluteFile().getParentFile().getAbsolutePath();
  }

  /** Attribute of the root element, else text of the child element of that name, else "". */
  private String value(String name) {
    if (root.hasAttribute(name)) return root.getAttribute(name).trim();
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && name.equals(n.getNodeName())) return n.getTextContent().trim();
    return "";
  }

  public String getName() { return value("name"); }

  public Version getVersion() { return new Version(value("version")); }

  public String getBuildnumber() { return value("buildnumber"); }

  public String getBuildDate() { return value("builddate"); }

  public String getDescription() { return value("description"); }

  public String getHomepage() {
    String h = value("homepage");
    return h.isEmpty() ? value("url") : h;
  }

  public String getLicense() { return value("license"); }

  public String getPluginClass() { return value("class"); }

  public String getPluginDir() { return pluginDir; }

  @Override
  public String toString() { return getName() + " " + getVersion(); }
}
