/*
 * Registers supported banks at startup and handles the plugin lifecycle. Init scans the package
 * for classes with the BankToAdd annotation and stores each one's bank code, name and wallet
 * prefix in the backend's static maps. Shutdown also closes the Selenium web sites, and update
 * stores the previous version in Settings.
 */
package de.bravenor.mahoe;

import de.bravenor.mahoe.utils.BankToAdd;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.AbstractSeleniumWebSite;
import de.willuhn.jameica.plugin.AbstractPlugin;
import de.willuhn.jameica.plugin.Version;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.IOException;

/**
 * Main Class on Initialization of Mahoe
 */
public class MahoeMain extends AbstractPlugin {

  @Override
  public void init() {
    // Must run before any synchronization, because the backend's supports() accepts only accounts
    // whose bank code was registered here.
    loadProviders();
  }

  /**
   * Shut down Selenium web sites
   */
  @Override
  public void shutDown() {
    super.shutDown();
    AbstractSeleniumWebSite.shutDown();
  }

  @Override
  public void update(Version oldVersion) throws ApplicationException {
    Settings.setOldVersion(oldVersion);
  }

  /**
   * Add BAnks to Supported List of Mahoe
   */
  private void loadProviders() {
    try {
      Class<?>[] classes = Utils.getClasses("de.bravenor.mahoe");
      Logger.debug("Number of found classes in de.bravenor.mahoe: " + classes.length);
      for (final Class<?> clazz : classes) {
        if (clazz.isAnnotationPresent(BankToAdd.class)) {
          final BankToAdd blzAnnotation = clazz.getAnnotation(BankToAdd.class);
          final String blz = blzAnnotation.blz();
          final String name = blzAnnotation.name();
          final String walletPrefix = blzAnnotation.walletPrefix();
          // Both maps use putIfAbsent, so on a duplicate bank code or bank name the first class
          // scanned keeps its entry.
          MahoeSynchronizeBackend.addBlzSupported(blz, name);
          MahoeSynchronizeBackend.addWalletPrefix(walletPrefix, name);
          Logger.info(I18N.tr("MahoeMain.loadBLZ", name, blz));
        }
      }

    } catch (IOException e) {
      // A failed scan is only logged, so the plugin then starts with no supported banks.
      Logger.error(I18N.tr("MahoeMain.loadingClassesFailed", e.getLocalizedMessage()), e);
    }
  }
}
