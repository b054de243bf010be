/* Stand-in for the Jameica plug-in "hibiscus.scripting.selenium" (outside code, not served by any registry), which
 * brings the Selenium libraries into Jameica. Here selenium-java comes from Maven Central, so the plug-in only has to
 * be installed: the host loads it from its plugin.xml like any other. */
package de.willuhn.jameica.scripting.selenium;

import de.willuhn.jameica.plugin.AbstractPlugin;

public class SeleniumPlugin extends AbstractPlugin {
}
