/* Stand-in for Jameica's InfoReader (host program, not served by any registry): reads name, description, url and licence
 * of a library from its info.xml (child elements of the root, e.g. <info><name>..</name><description>..</description>
 * <url>..</url><license>..</license></info>). */
package de.willuhn.jameica.util;

import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class InfoReader {
  private final Element root;

  public InfoReader(InputStream xml) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    root = f.newDocumentBuilder().parse(xml).getDocumentElement();
  }

  private String value(String name) {
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && name.equals(n.getNodeName())) return n.getTextContent().trim();
    return "";
  }

  public String getName() { return value("name"); }

  public String getDescription() { return value("description"); }

  public String getUrl() { return value("url"); }

  public String getLicense() { return value("license"); }
}
