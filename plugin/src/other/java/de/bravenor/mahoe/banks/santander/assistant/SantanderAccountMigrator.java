/*
 * Moves accounts from an older Santander plugin onto MahoeSynchronizeBackend and keeps each
 * Santander account's KtoVersion meta value current. migrate() acts only when handed the plugin
 * named in OLD_PLUGIN_NAME. It walks every stored account, migrates Santander-BLZ accounts not yet
 * on the new backend, reports success in the status bar if any non-credit-card account was moved,
 * and then uninstalls the old plugin. update() is a separate per-account path that raises
 * KtoVersion step by step through fall-through switch cases. migrateAccount() sets KtoVersion to
 * "1", which update() treats as the giro version one step behind the newest.
 */
package de.bravenor.mahoe.banks.santander.assistant;

import de.bravenor.mahoe.assistant.AbstractAccountMigrator;
import de.bravenor.mahoe.assistant.AccountMigrator;
import de.bravenor.mahoe.banks.santander.SantanderBank;
import de.bravenor.mahoe.banks.santander.web.SantanderBankEnum;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.SynchronizeOptions;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.plugin.Plugin;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.util.Locale;

/**
 * Hook, um die Konten von einem bestehenden Santander-Backend auf dieses Backend umzustellen und anschließend das alte Plugin zu
 * deinstallieren. Aktualisiert außerdem die Kontoversion in den Metainfos.
 */
public class SantanderAccountMigrator extends AbstractAccountMigrator implements AccountMigrator {

    private static final String OLD_PLUGIN_NAME = "hibiscus.script.santander_consumer";

    @Override
    public void migrate(Plugin plugin) throws ApplicationException {
        int countMigrated = 0;
        if (OLD_PLUGIN_NAME.equals(plugin.getManifest().getName())) {
            Logger.info("Santander-Migrator gestartet.");

            try {
                HBCIDBService dbService = Settings.getDBService();
                // Iterates over every account in the database, not only Santander ones; the BLZ
                // test below narrows it.
                DBIterator<Konto> accounts = dbService.createList(Konto.class);
                while (accounts.hasNext()) {
                    Konto account = accounts.next();
                    // Accounts already on the new backend are skipped, so a second run of
                    // migrate() leaves them alone; credit cards pass this test, but
                    // migrateAccount() leaves them unchanged.
                    if (SantanderBank.BLZ.equals(account.getBLZ()) && !"de.bravenor.mahoe.MahoeSynchronizeBackend".equals(account.getBackendClass())) {
                        migrateAccount(account);
                        // The type is read again after migrateAccount(), which set non-credit-card
                        // accounts to GIRO, so only those are counted. Example: one savings
                        // account and one credit card give countMigrated 1.
                        if (!KontoType.KREDITKARTE.equals(KontoType.find(account.getAccountType()))) {
                            countMigrated++;
                        }
                    }
                }
            } catch (RemoteException e) {
                // A read failure is logged and leaves migrate() before uninstallPlugin, so the old
                // plugin stays installed.
                Logger.error(I18N.tr("SantanderAccountMigrator.readAccountsFailed", e.getMessage()), e);
                throw new ApplicationException(I18N.tr("SantanderAccountMigrator.readAccountsFailed", e.getMessage()), e);
            }
            // With no migrated account there is no status message, but the old plugin is still
            // uninstalled below.
            if (countMigrated > 0) {
                StatusBarMessage statusBarMsg = new StatusBarMessage(I18N.tr("SantanderAccountMigrator.accountMigratedSuccessfully"), StatusBarMessage.TYPE_SUCCESS);
                Application.getMessagingFactory().sendMessage(statusBarMsg);
            }
            // Reached only when the loop finished; an ApplicationException from migrateAccount()
            // is not caught by the RemoteException handler, so it also leaves before this call.
            uninstallPlugin(plugin);
        }
    }

    /**
     * Hebt die in den Metainfos gespeicherte Kontoversion eines Santander-Kontos schrittweise auf den aktuellen Stand.
     */
    @Override
    public void update(Konto account) throws ApplicationException {
        try {
            if (SantanderBank.BLZ.equals(account.getBLZ())) {
                // Accounts without a stored KtoVersion count as version "0".
                String oldVersion = account.getMeta("KtoVersion", "0");
                KontoType kontoType = KontoType.find(account.getAccountType());
                // Giro accounts use a two-step ladder ending at "2"; every other account type uses
                // a four-step ladder ending at "4".
                if (KontoType.GIRO.equals(kontoType)) {
                    // Cases fall through on purpose, so each step also runs every later step: a
                    // giro account at "0" is logged and set to "1", then has its PDF meta removed
                    // and ends at "2".
                    switch (oldVersion) {
                        case "0":
                            Logger.info(I18N.tr("AbstractAccountMigrator.updateAccountToVersion", SantanderBank.KTO_VER_GIRO));
                            account.setMeta("KtoVersion", SantanderBank.KTO_VER_GIRO);
                            // continue level 1 below
                        case SantanderBank.KTO_VER_GIRO:
                            Logger.info(I18N.tr("AbstractAccountMigrator.updateAccountToVersion", "2"));
                            Utils.removePdfMeta(account);
                            account.setMeta("KtoVersion", "2");
                            break;
                        default:
                            // unknown or current version: nothing to do
                    }
                } else {
                    // Example: a credit-card account at "1" blanks the two clearing meta values,
                    // moves from "2" to "3", removes the PDF meta and ends at "4"; new credit-card
                    // accounts start at KTO_VER_KREDIT, which is already "4" and falls to default.
                    switch (oldVersion) {
                        case "0":
                            Logger.info(I18N.tr("AbstractAccountMigrator.updateAccountToVersion", "1"));
                            account.setMeta("KtoVersion", "1");
                            // continue level 1 below
                        case "1":
                            Logger.info(I18N.tr("AbstractAccountMigrator.updateAccountToVersion", "2"));
                            // These two keys are the clearing values the create assistant fills;
                            // this step resets them to empty.
                            account.setMeta("Konto-ID der Buchung", "");
                            account.setMeta("Ausgleichsbuchung ?", "");
                            account.setMeta("KtoVersion", "2");
                            // continue level 2 below
                        case "2":
                            Logger.info(I18N.tr("AbstractAccountMigrator.updateAccountToVersion", "3"));
                            account.setMeta("KtoVersion", "3");
                            // continue level 3 below
                        case "3":
                            Logger.info(I18N.tr("AbstractAccountMigrator.updateAccountToVersion", "4"));
                            Utils.removePdfMeta(account);
                            account.setMeta("KtoVersion", "4");
                            break;
                        default:
                            // unknown or current version: nothing to do
                    }
                }
            }
        } catch (RemoteException e) {
            // Any RemoteException from reading or writing meta values is logged and rethrown as
            // ApplicationException with the message text.
            Logger.error(I18N.tr("AbstractAccountMigrator.updatedFailed"), e);
            throw new ApplicationException(I18N.tr("AbstractAccountMigrator.updatedFailedMsg", e.getMessage()), e);
        }
    }

    /**
     * Stellt ein Konto (außer Kreditkarten) vom alten Santander-Backend auf dieses Backend um und passt dessen Metainfos und
     * Synchronisierungsoptionen an.
     */
    private void migrateAccount(Konto konto) throws ApplicationException {
        try {
            KontoType kontoType = KontoType.find(konto.getAccountType());
            // Credit cards are left entirely untouched: no backend switch, no meta values and no
            // sync options.
            if (!KontoType.KREDITKARTE.equals(kontoType)) {
                // The sub-account is read before the next line clears it, because its lowercased
                // value decides the bank variant below.
                String unterkonto = konto.getUnterkonto().toLowerCase(Locale.GERMAN);
                konto.setUnterkonto("");
                konto.setBackendClass("de.bravenor.mahoe.MahoeSynchronizeBackend");

                // Every migrated account becomes GIRO, whatever its earlier non-credit-card type
                // was.
                konto.setAccountType(KontoType.GIRO.getValue());
                // Persists the cleared sub-account, the new backend class and the type before the
                // meta values below are written.
                konto.store();

                String bank;
                // Only an exact match with the DIREKT id string yields DIREKT; any other value,
                // including an empty sub-account, yields CONSUMER.
                if (SantanderBankEnum.DIREKT.getIdString().equals(unterkonto)) {
                    bank = SantanderBankEnum.DIREKT.getIdString();
                } else {
                    bank = SantanderBankEnum.CONSUMER.getIdString();
                }
                konto.setMeta("Name der Bank", bank);
                // Starts at the giro version "1", so a later update() still runs the step to "2".
                konto.setMeta("KtoVersion", SantanderBank.KTO_VER_GIRO);

                // Turns on statement and balance sync and turns off automatic balance, foreign
                // transfers, offline sync, standing orders and direct debits for this account.
                SynchronizeOptions sync = new SynchronizeOptions(konto);
                sync.setAutoSaldo(false);
                sync.setSyncAuslandsUeberweisungen(false);
                sync.setSyncKontoauszuege(true);
                sync.setSyncOffline(false);
                sync.setSyncSaldo(true);
                sync.setSyncSepaDauerauftraege(false);
                sync.setSyncSepaLastschriften(false);
            }
        } catch (RemoteException e) {
            Logger.error(I18N.tr("SantanderAccountMigrator.accountMigrationFailedLog", e.getMessage()), e);
            throw new ApplicationException(I18N.tr("SantanderAccountMigrator.accountMigrationFailed", e.getMessage()), e);
        }
    }

}
