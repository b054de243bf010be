/*
 * Moves credit card accounts left by the plugin named hibiscus.script.targo onto the Mahoe
 * backend, and keeps their meta data at the current layout. migrate() acts only when it is handed
 * that old plugin. It walks every account in the database and rewrites each one that has the
 * TargoBank bank code and is not yet on the Mahoe backend through migrateAccount(). It then
 * reports success in the status bar and uninstalls the old plugin. update() works separately: it
 * raises an account's KtoVersion step by step from 0 to 1 to 2 and leaves other banks' accounts
 * and unknown versions alone.
 */
package de.bravenor.mahoe.banks.targobank.assistant;

import de.bravenor.mahoe.assistant.AbstractAccountMigrator;
import de.bravenor.mahoe.assistant.AccountMigrator;
import de.bravenor.mahoe.banks.targobank.TargoBank;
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

public class TargoBankAccountMigrator extends AbstractAccountMigrator implements AccountMigrator {
    /**
     * Manifest name of the plugin whose accounts are taken over.
     */
    private static final String OLD_PLUGIN_NAME = "hibiscus.script.targo";

    /**
     * Suche Konten mit BLZ 30020900 und migriere diese.
     *
     * @param plugin Plugind dessen Manifest uns interessiert
     * @see de.bravenor.mahoe.assistant.AccountMigrator#migrate(de.willuhn.jameica.plugin.Plugin)
     */
    @SuppressWarnings("unchecked")
    @Override
    public void migrate(Plugin plugin) throws ApplicationException {
        int countMigrated = 0;

        // With any other plugin nothing happens, not even the uninstall.
        if (OLD_PLUGIN_NAME.equals(plugin.getManifest().getName())) {
            Logger.info("TargoBank-Migrator gestartet.");

            try {
                HBCIDBService dbService = Settings.getDBService();

                // iteriere ueber alle TargoBank-Konten...
                DBIterator<Konto> accounts = dbService.createList(Konto.class);

                while (accounts.hasNext()) {
                    Konto account = accounts.next();
                    // The backend check makes a repeat run skip accounts that are already
                    // migrated, so each account is rewritten and counted only once.
                    if (TargoBank.BLZ.equals(account.getBLZ()) && !"de.bravenor.mahoe.MahoeSynchronizeBackend".equals(account.getBackendClass())) {
                        // An ApplicationException from migrateAccount is not caught here, so it
                        // ends migrate() before the status message and the uninstall.
                        migrateAccount(account);
                        countMigrated++;
                    }

                }
            } catch (RemoteException e) {
                // A RemoteException while listing stops the loop. Accounts handled so far stay
                // migrated, and the method still goes on to the message and the uninstall.
                Logger.error(I18N.tr("TargoBankAccountMigrator.searchAccountsFailed", e.getMessage()), e);
            }

            // bei Erfolg drauf hinweisen
            if (countMigrated > 0) {
                // The message is sent only when at least one account was rewritten.
                StatusBarMessage statusBarMsg = new StatusBarMessage(I18N.tr("TargoBankAccountMigrator.migrationSuccessful"), StatusBarMessage.TYPE_SUCCESS);
                Application.getMessagingFactory().sendMessage(statusBarMsg);
            }

            // Plugin kann jetzt deinstalliert werden.
            uninstallPlugin(plugin);
        }
    }

    @Override
    public void update(Konto account) throws ApplicationException {
        String oldVersion;
        try {
            if (TargoBank.BLZ.equals(account.getBLZ())) {
                // An account without a KtoVersion entry counts as version "0".
                oldVersion = account.getMeta("KtoVersion", "0");
                // The cases fall through. An account at "0" copies Kartennummer into Kartenkonto
                // and writes "1", then runs case "1" too, which removes the PDF meta and ends at
                // "2". An account at "1" gets only the second step. "2" or any other value hits
                // default and is left unchanged.
                switch (oldVersion) {
                case "0":
                    Logger.info(I18N.tr("AbstractAccountMigrator.updateAccountToVersion", "1"));
                    // An account without a Kartennummer entry gets an empty Kartenkonto.
                    String cardNumner = account.getMeta("Kartennummer", "");

                    // Pflicht Eintrag fuer Kredit und Sepakonten zum Identifizieern des zugehoerigen Basis-Konto's
                    // darf nicht geloescht werden
                    account.setMeta("Kartenkonto", cardNumner);

                    account.setMeta("KtoVersion", TargoBank.KTO_VER_KREDIT);
                    // kein break: alte Konten werden direkt weiter auf Version 2 gebracht

                case "1":
                    Logger.info(I18N.tr("AbstractAccountMigrator.updateAccountToVersion", "2"));
                    // This runs before the version is raised, so if it fails the account stays at
                    // version "1" and the step is tried again on the next update().
                    Utils.removePdfMeta(account);
                    account.setMeta("KtoVersion", "2");
                    break;

                default:
                }

            }
        } catch (RemoteException e) {
            Logger.error(I18N.tr("AbstractAccountMigrator.updatedFailed"), e);
            // The RemoteException is logged, then rethrown as an ApplicationException that carries
            // its message.
            throw new ApplicationException(I18N.tr("AbstractAccountMigrator.updatedFailedMsg", e.getMessage()), e);

        }
    }

    /**
     * Migrate ein Konto zuu brand spanking neuem Mahoe Konto.
     *
     * @param konto
     * @throws ApplicationException
     */
    private void migrateAccount(Konto konto) throws ApplicationException {
        // The old fields are read into info first, because the lines after that overwrite them on
        // the same account.
        TargoBankCreateInfo info = new TargoBankCreateInfo();
        try {

            // initialize with old data
            info.setCardNumber(konto.getIban());
            // Card number and card account both come from the old IBAN field, and the provider
            // name from the old sub-account field.
            info.setCardAccount(konto.getIban());
            info.setComment("");
            info.setCompany(konto.getUnterkonto());
            // The old customer number becomes the login and is written back unchanged below.
            info.setLogin(konto.getKundennummer());

            konto.setKontonummer(TargoBank.KK_KTO);
            konto.setIban(TargoBank.KK_IBAN);
            konto.setKundennummer(info.getLogin());// steht bei Targo auf der Homepage im Feld Kunden-id/Login
            konto.setUnterkonto("");
            konto.setBLZ(TargoBank.BLZ);
            konto.setAccountType(KontoType.KREDITKARTE.getValue());
            // Clears every flag the old account had.
            konto.setFlags(0);
            konto.setKommentar(info.getComment());
            konto.setBackendClass("de.bravenor.mahoe.MahoeSynchronizeBackend");
            // The account record is stored before its meta entries are written.
            konto.store();
            // Version "1" is set, so a later update() still takes the account on to version "2".
            konto.setMeta("KtoVersion", TargoBank.KTO_VER_KREDIT);
            konto.setMeta("Anbieter", info.getCompany());
            konto.setMeta("Kartennummer", info.getCardNumber());
            konto.setMeta("Kartenkonto", info.getCardAccount());

            // Only statements and balance are switched on. Auto balance, foreign transfers,
            // offline, SEPA standing orders and SEPA direct debits are switched off.
            SynchronizeOptions sync = new de.willuhn.jameica.hbci.SynchronizeOptions(konto);
            sync.setAutoSaldo(false);
            sync.setSyncAuslandsUeberweisungen(false);
            sync.setSyncKontoauszuege(true);
            sync.setSyncOffline(false);
            sync.setSyncSaldo(true);
            sync.setSyncSepaDauerauftraege(false);
            sync.setSyncSepaLastschriften(false);
        } catch (RemoteException e) {
            Logger.error(I18N.tr("TargoBankAccountMigrator.migrationFailedLog"), e);
            throw new ApplicationException(I18N.tr("TargoBankAccountMigrator.migrationFailedMsg", e.getMessage()), e);
        }
    }

}
