/*
 * Moves accounts of this bank from the old script plugin to the Mahoe backend and brings their
 * stored meta data up to date. migrate() does work only when it is given the old plugin. It goes
 * through every account in the database and converts each one that has the bank's sort code, is
 * not a credit card, and does not already use the Mahoe backend. If at least one account was
 * converted, it shows a status bar message, and then it uninstalls the old plugin. update() moves
 * an account's KtoVersion meta value forward step by step. Any RemoteException is logged and
 * thrown again as an ApplicationException.
 */
package de.bravenor.mahoe.banks.santander.assistant;

import de.bravenor.mahoe.assistant.AbstractAccountMigrator;
import de.bravenor.mahoe.assistant.AccountMigrator;
import de.bravenor.mahoe.banks.santander.SantanderBank;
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

/**
 * Die Klasse migriert das alte Skript zum neuen Mahoe
 *
 */
public class SantanderAccountMigrator extends AbstractAccountMigrator
        implements AccountMigrator {
    /**
     * Manifest name that migrate() compares against. For any other plugin, migrate() does nothing.
     */
    private static final String OLD_PLUGIN_NAME =
            "hibiscus.script.santander_consumer";

    @Override
    public void migrate(final Plugin plugin) throws ApplicationException {
        int countMigrated = 0;
        if (OLD_PLUGIN_NAME.equals(plugin.getManifest().getName())) {
            Logger.info("Santander-Migrator gestartet.");
            try {
                HBCIDBService dbService = Settings.getDBService();
                DBIterator<Konto> accounts =
                        dbService.createList(Konto.class);
                while (accounts.hasNext()) {
                    final Konto account = accounts.next();
                    // Accounts that already use the Mahoe backend fail this test. A second run
                    // therefore converts nothing and shows no status message.
                    if (SantanderBank.BLZ.equals(account.getBLZ())
                            && !KontoType.KREDITKARTE.equals(KontoType.find(
                                    account.getAccountType()))
                            && !"de.bravenor.mahoe.MahoeSynchronizeBackend".equals(
                                    account.getBackendClass())) {
                        migrateAccount(account);
                        countMigrated++;
                    }
                }
            } catch (RemoteException e) {
                // A failure while reading the accounts is logged and ends migrate() before the
                // uninstall. An ApplicationException from migrateAccount is not caught
                // here and ends migrate() before the uninstall.
                Logger.error(I18N.tr(
                        "SantanderAccountMigrator.readAccountsFailed",
                        e.getMessage()), e);
                throw new ApplicationException(I18N.tr(
                        "SantanderAccountMigrator.readAccountsFailed",
                        e.getMessage()), e);
            }

            // The status bar message is sent only when at least one account was converted.
            if (countMigrated > 0) {
                StatusBarMessage statusBarMsg = new StatusBarMessage(I18N.tr(
                        "SantanderAccountMigrator.accountMigratedSuccessfully"),
                        StatusBarMessage.TYPE_SUCCESS);
                Application.getMessagingFactory()
                        .sendMessage(statusBarMsg);
            }
            // This runs even when no account was converted, so the old plugin is removed in that
            // case too.
            uninstallPlugin(plugin);
        }
    }

    @Override
    public void update(Konto account) throws ApplicationException {
        try {
            if (SantanderBank.BLZ.equals(account.getBLZ())) {
                // An account with no KtoVersion is read as "0", so it goes through every step from
                // the start.
                String oldVersion = account.getMeta("KtoVersion", "0");

                if (KontoType.GIRO.equals(KontoType.find(
                        account.getAccountType()))) {
                    // The cases have no break, so they fall through. For example, "0" sets version
                    // 1, then goes on to remove the PDF meta and set 2, then breaks and continues
                    // to the step to 3 below. "3", or any unknown value such as "9", reaches
                    // default and returns with nothing changed.
                    switch (oldVersion) {
                    case "0":
                        Logger.info(I18N.tr(
                                "AbstractAccountMigrator.updateAccountToVersion",
                                "1"));
                        account.setMeta("KtoVersion", "1");
                    case "1":
                        Logger.info(I18N.tr(
                                "AbstractAccountMigrator.updateAccountToVersion",
                                "2"));
                        Utils.removePdfMeta(account);
                        account.setMeta("KtoVersion", "2");
                    case "2":
                        break;
                    default:
                        return;
                    }
                    // This is reached only from versions 0 to 2. The last step always clears the
                    // sub-account and sets the bank name again before setting version 3.
                    Logger.info(
                            I18N.tr("AbstractAccountMigrator.updateAccountToVersion",
                                    "3"));
                    account.setUnterkonto("");
                    account.setMeta("Name der Bank", SantanderBank.NAME);
                    account.setMeta("KtoVersion", "3");
                } else {
                    // The same fall-through chain for every account that is not a giro account.
                    // "4" breaks into the step to 5 below, and "5" or any unknown value returns
                    // with nothing changed.
                    switch (oldVersion) {
                    case "0":
                        Logger.info(I18N.tr(
                                "AbstractAccountMigrator.updateAccountToVersion",
                                "1"));
                        account.setMeta("KtoVersion", "1");
                    case "1":
                        Logger.info(I18N.tr(
                                "AbstractAccountMigrator.updateAccountToVersion",
                                "2"));
                        account.setMeta("Konto-ID der Buchung", "");
                        account.setMeta("Ausgleichsbuchung ?", "");
                        account.setMeta("KtoVersion", "2");
                    case "2":
                        Logger.info(I18N.tr(
                                "AbstractAccountMigrator.updateAccountToVersion",
                                "3"));
                        account.setMeta("KtoVersion", "3");
                    case "3":
                        Logger.info(I18N.tr(
                                "AbstractAccountMigrator.updateAccountToVersion",
                                "4"));
                        Utils.removePdfMeta(account);
                        account.setMeta("KtoVersion", "4");
                    case "4":
                        break;
                    default:
                        return;
                    }
                    Logger.info(
                            I18N.tr("AbstractAccountMigrator.updateAccountToVersion",
                                    "5"));
                    account.setUnterkonto("");
                    account.setMeta("Name der Bank", SantanderBank.NAME);
                    account.setMeta("KtoVersion", "5");
                }
            }
        } catch (RemoteException e) {
            // The log entry keeps the full exception, while the ApplicationException only carries
            // its message text.
            Logger.error(I18N.tr("AbstractAccountMigrator.updatedFailed"), e);
            throw new ApplicationException(I18N.tr(
                    "AbstractAccountMigrator.updatedFailedMsg", e.getMessage()),
                    e);
        }
    }

    /**
     * The account type is always set to GIRO here. Because the account also gets KtoVersion "3", a
     * later update() takes the giro path and returns at default without changes. The credit card
     * test repeats the filter in migrate(), so no credit card account is changed.
     */
    private void migrateAccount(final Konto konto) throws ApplicationException {
        try {
            KontoType kontoType = KontoType.find(konto.getAccountType());

            if (!KontoType.KREDITKARTE.equals(kontoType)) {
                konto.setUnterkonto("");
                konto.setBackendClass(
                        "de.bravenor.mahoe.MahoeSynchronizeBackend");
                konto.setAccountType(KontoType.GIRO.getValue());
                konto.store();
                konto.setMeta("Name der Bank", SantanderBank.NAME);
                konto.setMeta("KtoVersion", SantanderBank.KTO_VER_GIRO);

                // After conversion, only account statements and the balance are synchronized.
                // Automatic balance, foreign transfers, offline sync, SEPA standing orders and
                // SEPA direct debits are all turned off.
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
            Logger.error(I18N.tr(
                    "SantanderAccountMigrator.accountMigrationFailedLog",
                    e.getMessage()), e);
            throw new ApplicationException(I18N.tr(
                    "SantanderAccountMigrator.accountMigrationFailed",
                    e.getMessage()), e);
        }
    }
}
