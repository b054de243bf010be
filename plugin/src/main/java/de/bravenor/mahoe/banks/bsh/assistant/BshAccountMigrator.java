/*
 * Moves building-society accounts left behind by an old script plugin onto this plugin's
 * synchronize backend, and upgrades the metadata version of single accounts. migrate acts only
 * when the plugin passed in is the old script plugin. It walks every Konto in the Hibiscus
 * database and picks those with this bank's BLZ whose backend is not yet the Mahoe backend. It
 * hands each one to migrateAccount, shows a status bar message if at least one moved, and then
 * uninstalls the old plugin. update is independent of migrate and works on one account, stepping
 * its "KtoVersion" meta value forward.
 */
package de.bravenor.mahoe.banks.bsh.assistant;

import de.bravenor.mahoe.assistant.AbstractAccountMigrator;
import de.bravenor.mahoe.assistant.AccountMigrator;
import de.bravenor.mahoe.banks.bsh.SchwaebischHall;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.SynchronizeOptions;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.plugin.Plugin;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;

/**
 * AccountMigrator for Schwäbisch Hall accounts.
 * This Migrator takes the accounts created by the old script plugin into hibiscus.
 */
public class BshAccountMigrator extends AbstractAccountMigrator implements AccountMigrator {

  /**
   * Uninstalled plugin name
   */
  private static final String OLD_PLUGIN_NAME = "hibiscus.script.bsk_schwaebisch_hall";

  @Override
  public void migrate(Plugin plugin) throws ApplicationException {
      // Used only to decide whether the success message is shown.
      int countMigrated = 0;
      // Any other plugin passed in is ignored, so nothing is migrated or uninstalled for it.
      if (OLD_PLUGIN_NAME.equals(plugin.getManifest().getName())) {
            Logger.info("BSK Schwäbisch Hall-Migrator gestartet.");
            // es bleibt nur die Konten zu finden und brav zu migrieren und alles loggen
          try {
              HBCIDBService dbService = Settings.getDBService();
              DBIterator<Konto> accounts = dbService.createList(Konto.class);
              while (accounts.hasNext()) {
                  Konto account = accounts.next();
                  // Skipping accounts already on the Mahoe backend makes a second run a no-op for
                  // them, so they are not counted twice.
                  if (SchwaebischHall.BLZ.equals(account.getBLZ())
                          && !"de.bravenor.mahoe.MahoeSynchronizeBackend".equals(account.getBackendClass())) {
                      migrateAccount(account);
                      countMigrated++;
                  }
              }

          } catch (RemoteException e) {
            // A failed lookup is logged and reported. Accounts migrated up to then stay migrated, and
            // the old plugin is not uninstalled.
            Logger.error(I18N.tr("BshAccountMigrator.searchAccountsFailed", e.getMessage()), e);
            throw new ApplicationException(I18N.tr("BshAccountMigrator.searchAccountsFailed", e.getMessage()), e);
          }
          // With zero accounts migrated no message is sent, but the old plugin is still
          // uninstalled below.
          if (countMigrated > 0) {
            StatusBarMessage statusBarMsg =
                      new StatusBarMessage(I18N.tr("BshAccountMigrator.migrationSuccessful"), StatusBarMessage.TYPE_SUCCESS);
                  Application.getMessagingFactory().sendMessage(statusBarMsg);
          }
          // Reached only if the lookup succeeded and no migrateAccount call threw, because either
          // exception leaves the method before this point.
          uninstallPlugin(plugin);
      }
  }

  @Override
    public void update(Konto account) throws ApplicationException {
      try {
          if (SchwaebischHall.BLZ.equals(account.getBLZ())) {
              // Accounts that never had a version stored default to "0" and so go through the
              // first upgrade step.
              String oldVersion = account.getMeta("KtoVersion", "0");
              // Each case raises the version by one step. Version "0" drops the PDF meta data and
              // becomes "1". Any other value, including "1", falls into default and is left as it
              // is.
              switch (oldVersion) {
              case "0":
                  Logger.info(I18N.tr("AbstractAccountMigrator.updateAccountToVersion", "1"));
                  Utils.removePdfMeta(account);
                  account.setMeta("KtoVersion", "1");
                  break;
              default:
                  // nothing to do
              }
          }
      } catch (RemoteException e) {
          Logger.error(I18N.tr("AbstractAccountMigrator.updatedFailed"), e);
          throw new ApplicationException(I18N.tr("AbstractAccountMigrator.updatedFailedMsg", e.getMessage()), e);
      }
  }

  /**
   * Migrates one account.
   * 
   * @param konto
   *          account to migrate
   * @throws ApplicationException
   *           thrown by hibiscus
   */
  private void migrateAccount(Konto konto) throws ApplicationException {
    try {
      // The backend is switched and stored before the sync options are built from the account.
      konto.setBackendClass("de.bravenor.mahoe.MahoeSynchronizeBackend");
      konto.store();
      // Of the options set here, only account statements (Kontoauszüge) are switched on.
      SynchronizeOptions sync = new SynchronizeOptions(konto);
      sync.setAutoSaldo(false);
      sync.setSyncAuslandsUeberweisungen(false);
      sync.setSyncKontoauszuege(true);
      sync.setSyncOffline(false);
      sync.setSyncSaldo(false);
      sync.setSyncSepaDauerauftraege(false);
      sync.setSyncSepaLastschriften(false);
    } catch (RemoteException e) {
      Logger.error(I18N.tr("BshAccountMigrator.migrationFailedLog", e.getMessage()), e);
      throw new ApplicationException(I18N.tr("BshAccountMigrator.migrationFailedMsg", e.getMessage()), e);
    }
  }
}
