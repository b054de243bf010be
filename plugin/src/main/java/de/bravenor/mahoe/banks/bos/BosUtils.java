package de.bravenor.mahoe.banks.bos;

import de.bravenor.mahoe.Settings;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;

/**
 * Mahoe (Jameica Plugin) - BOS Utils 
 * Special Utility class for BOS related functions
 * 
 * Spezielle Utility-Klasse für BOS bezogene Funktionen.
 *
 */
public final class BosUtils {

    /**
     * Check if Selenium is installed. If not it don't make sense to work with WebSites 
     * @throws WebSiteException
     *  Message, that Selenium is necessary in case of failure
     */
    public static void checkSelenium() throws WebSiteException {
        // Without Selenium the user gets a status bar message, and the throw stops the calling job
        // before any web access.
        if (!Settings.isSeleniumInstalled()) {
            StatusBarMessage message = new StatusBarMessage(I18N.tr("MahoeUpdateHandler.seleniumPluginNeeded"), StatusBarMessage.TYPE_ERROR);
            Application.getMessagingFactory().sendMessage(message);
            // The status bar message and the exception share the same text key.
            throw new WebSiteException(I18N.tr("MahoeUpdateHandler.seleniumPluginNeeded"), WebSiteExceptionTypes.SELENIUM_NOT_INSTALLED);
        }
    }

    /**
     * No instantiating allowed.
     */
    private BosUtils() {
    }
}
