/*
 * Builds, on the first request, a form-text part that lists the plugin's own manifest data and
 * then one paragraph for each library info file found under the plugin's lib directory. getLibList
 * assembles the markup in a StringBuilder and caches the resulting FormTextPart in a field, so
 * later calls return the same part without scanning the directory again.
 */
package de.bravenor.mahoe.gui.controller;

import de.bravenor.mahoe.MahoeMain;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.io.FileFinder;
import de.willuhn.jameica.gui.AbstractControl;
import de.willuhn.jameica.gui.AbstractView;
import de.willuhn.jameica.gui.Part;
import de.willuhn.jameica.gui.parts.FormTextPart;
import de.willuhn.jameica.plugin.AbstractPlugin;
import de.willuhn.jameica.plugin.Manifest;
import de.willuhn.jameica.system.Application;
import de.willuhn.jameica.util.InfoReader;
import de.willuhn.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Controller für die Lizenzanzeige von Mahoe.
 */
public class LicenseController extends AbstractControl {
    private static final String HTML_BR = "<br />";
    /**
     * Cached part. It stays null until the first getLibList call builds it, and every later call
     * returns this same instance.
     */
    private transient FormTextPart libList;

    /**
     * Konstruktor.
     * @param view Referenz auf die Dialog-View.
     */
    public LicenseController(AbstractView view) {
        super(view);
    }

    /**
     * The markup is built in a fixed order: the header, then the manifest paragraph if a manifest
     * exists, then one entry per library, and finally the closing form tag. If no info files are
     * found, the form holds only the plugin's own data.
     */
    public Part getLibList() {
        if (libList == null) {
            final AbstractPlugin plugin = 
                (AbstractPlugin) Application.getPluginLoader().getPlugin(MahoeMain.class);

            final StringBuilder buffer = 
                new StringBuilder("<form><p><span color=\"header\" font=\"header\">Mahoe</span></p>");
            
            Manifest manifest = null;
            manifest = plugin.getManifest();
            // Without a manifest, the paragraph with description, homepage and license is left
            // out, so only the header appears above the libraries.
            if (manifest != null) {
                buffer.append("<p>");
                buffer.append(manifest.getDescription());
                buffer.append(HTML_BR).append(manifest.getHomepage());
                buffer.append(HTML_BR).append(manifest.getLicense());
                buffer.append("</p>");
            }
        
            final String path = plugin.getManifest().getPluginDir();
            // Library info files are looked up below <pluginDir>/lib and in every subdirectory of
            // it.
            final FileFinder finder = new FileFinder(new File(path + "/lib"));
            // The pattern is anchored only at the end, so any name ending in info.xml matches, for
            // example foo-info.xml or info.xml itself.
            finder.matches(".*?info\\.xml$");
            final File[] infos = finder.findRecursive();
            File currentInfo;
            for (int i = 0; i < infos.length; i++) {
                currentInfo = infos[i];
                if (currentInfo.isFile() && currentInfo.canRead()) {
                    try {
                        final InfoReader infoReader;
                        // The stream is closed before the getters below are called, so those
                        // getters rely only on what the InfoReader constructor has already read.
                        try (InputStream infoXml = new FileInputStream(currentInfo)) {
                            infoReader = new InfoReader(infoXml);
                        }
                        buffer.append("<p><b>").append(infoReader.getName()).append("</b>");
                        buffer.append(HTML_BR).append(infoReader.getDescription());
                        buffer.append(HTML_BR).append(infoReader.getUrl());
                        buffer.append(HTML_BR).append(infoReader.getLicense());
                        buffer.append("</p>");
                    } catch (Exception e) {
                        // A file that fails to open or parse is logged and skipped, and the
                        // remaining files are still processed.
                        Logger.error(I18N.tr("LicenseController.infoFileParseError", infos[i].getName()), e);
                    }
                } else {
                    // A match that is not a regular file or cannot be read only produces a warning
                    // and adds no entry.
                    Logger.warn(I18N.tr("LicenseController.infoFileReadError", infos[i].getName()));
                }
            }
            buffer.append("</form>");
            libList = new FormTextPart(buffer.toString());
        }
        return libList;
    }
    
}
