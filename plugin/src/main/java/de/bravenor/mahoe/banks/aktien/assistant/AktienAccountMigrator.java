package de.bravenor.mahoe.banks.aktien.assistant;

import de.bravenor.jameica.finanzen.FinanceException;
import de.bravenor.jameica.finanzen.boerseard.ArdStockInfoBean;
import de.bravenor.jameica.finanzen.boerseard.BoerseArdApi;
import de.bravenor.mahoe.assistant.AbstractAccountMigrator;
import de.bravenor.mahoe.banks.aktien.Aktien;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.SynchronizeOptions;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.plugin.Plugin;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Class to migrate Konto from the old aktien plugin to mahoe.
 */
public class AktienAccountMigrator extends AbstractAccountMigrator {
    /**
     * The name of the plugin used before migrating to mahoe.
     */
    private static final String OLD_PLUGIN_NAME = "hibiscus.script.aktien";

    /**
     * Migrates all Aktien accounts, if the caller is the former Aktien plugin.
     *
     * @param plugin
     *            the plugin which triggers the migration
     * @throws ApplicationException
     *             in case of an error
     */
    @Override
    public void migrate(final Plugin plugin) throws ApplicationException {
        // Counts only accounts whose migration returned normally. An ApplicationException from
        // migrateAccount is not caught here, so it aborts the loop and skips both the status
        // message and the uninstall.
        int countMigrated = 0;
        // check if the old Aktien plugin should be migrated to Mahoe
        if (OLD_PLUGIN_NAME.equals(plugin.getManifest().getName())) {
            Logger.info("Aktien-Migrator gestartet.");
            try {
                // search aktien account
                final HBCIDBService dbService = Settings.getDBService();
                final DBIterator<Konto> accounts = dbService.createList(Konto.class);
                while (accounts.hasNext()) {
                    final Konto account = accounts.next();
                    // Accounts with this BLZ that already use the Mahoe backend are skipped, so a
                    // repeated call does not migrate them again.
                    if (Aktien.BLZ.equals(account.getBLZ())
                            && !"de.bravenor.mahoe.MahoeSynchronizeBackend".equals(account.getBackendClass())) {
                        // migrate account
                        migrateAccount(account);
                        countMigrated++;
                    }
                }
            } catch (final RemoteException e) {
                // A failure while listing accounts is logged and aborts the migration, so the old
                // plugin is not uninstalled.
                Logger.error(I18N.tr("AktienAccountMigrator.searchAccountsFailed", e.getMessage()), e);
                throw new ApplicationException(
                        I18N.tr("AktienAccountMigrator.searchAccountsFailed", e.getMessage()), e);
            }
            // send result message
            if (countMigrated > 0) {
                final StatusBarMessage statusBarMsg = new StatusBarMessage(
                        I18N.tr("AktienAccountMigrator.migrationSuccessful"), StatusBarMessage.TYPE_SUCCESS);
                Application.getMessagingFactory().sendMessage(statusBarMsg);
            }
            // uninstall the old plugin
            uninstallPlugin(plugin);
        }
    }

    /**
     * Update a given Aktien account.
     *
     * @param account
     *            The account to update.
     * @throws ApplicationException
     *             In case of an error.
     */
    @Override
    public void update(final Konto account) throws ApplicationException {
        try {
            // update Aktien accounts
            if (Aktien.BLZ.equals(account.getBLZ())) {
                // determine current version
                switch (account.getMeta("KtoVersion", "0")) {
                // Only version "0" is upgraded; any other KtoVersion is left as it is. A later
                // version needs its own case that sets the next version number after its step.
                default:
                    // do nothing
                    break;
                // Accounts without KtoVersion meta also land here because "0" is the default.
                // After the upgrade the version is 1, so a second call changes nothing.
                case "0":
                    // update for version 1
                    Logger.info(I18N.tr("AbstractAccountMigrator.updateAccountToVersion", "1"));
                    Utils.removePdfMeta(account);
                    account.setMeta("KtoVersion", "1");
                    break;
                }
            }
        } catch (final RemoteException e) {
            Logger.error(I18N.tr("AbstractAccountMigrator.updatedFailed"), e);
            // Logged and rethrown so the caller sees that the update failed.
            throw new ApplicationException(I18N.tr("AbstractAccountMigrator.updatedFailedMsg", e.getMessage()), e);
        }
    }

    /**
     * Find the stock in a list of stocks.
     *
     * @param results
     *            The list of stocks.
     * @param name
     *            The name of the stock.
     * @return The found stock or {@code null} if not stock could be found.
     */
    private ArdStockInfoBean findstock(final List<ArdStockInfoBean> results, final String name) {
        // Returns null for an empty list.
        ArdStockInfoBean result = null;
        // A single hit is taken without comparing names. With several hits, the first whose name
        // starts with the given name, ignoring case, wins.
        if (results.size() == 1) {
            result = results.get(0);
        } else {
            for (final ArdStockInfoBean stock : results) {
                Logger.debug(stock.getName() + "-" + name);
                if (StringUtils.startsWithIgnoreCase(stock.getName(), name)) {
                    result = stock;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Migrate the Aktien Konto.
     *
     * @param konto
     *            The Konto to migrate.
     * @throws ApplicationException
     *             in case of an error
     */
    private void migrateAccount(final Konto konto) throws ApplicationException {
        try {
            // replace sync backend
            konto.setBackendClass("de.bravenor.mahoe.MahoeSynchronizeBackend");
            konto.setFlags(Konto.FLAG_NONE);
            // Stored before the entries are touched, so the backend change persists even if
            // reading the entries fails.
            konto.store();
            // disable other synchronization options
            final SynchronizeOptions sync = new SynchronizeOptions(konto);
            sync.setAutoSaldo(false);
            sync.setSyncAuslandsUeberweisungen(false);
            sync.setSyncKontoauszuege(true);
            sync.setSyncOffline(false);
            sync.setSyncSaldo(false);
            sync.setSyncSepaDauerauftraege(false);
            sync.setSyncSepaLastschriften(false);
            // migrate book entries
            final DBIterator<Umsatz> stocks = konto.getUmsaetze();
            while (stocks.hasNext()) {
                final Umsatz stock = stocks.next();
                // The result is ignored. Failed entries carry a marker instead (see updateStock),
                // and the remaining entries are still migrated.
                updateStock(stock);
            }
        } catch (final RemoteException e) {
            Logger.error(I18N.tr("BshAccountMigrator.migrationFailedLog", e.getMessage()), e);
            throw new ApplicationException(I18N.tr("BshAccountMigrator.migrationFailedMsg", e.getMessage()), e);
        }
    }

    /**
     * Update a given entry of the account.
     *
     * @param stock
     *            an entry of the account
     * @return {@code true} if the entry was migrated
     */
    private boolean updateStock(final Umsatz stock) {
        boolean updateSuccessful = false;
        try {
            String name = stock.getZweck();

            // "..." takes precedence over " (". For example, "Foo AG (XETRA)" becomes "Foo AG" as
            // the search term.
            if (name.contains("...")) {
                name = name.substring(0, name.indexOf("..."));
            } else if (name.contains(" (")) {
                name = name.substring(0, name.indexOf(" ("));
            }

            final List<ArdStockInfoBean> results = BoerseArdApi.getInstance().getSearchResults(name);
            final ArdStockInfoBean result = this.findstock(results, name);
            if (result != null) {
                String anzahlString = stock.getKommentar();
                String anzahl = "0.0";
                // Assumes a fixed 7-character prefix before the number. For example, "Anzahl=12.5"
                // yields "12.5". Without "zahl=" the amount stays "0.0".
                if (anzahlString.toLowerCase(Locale.GERMAN).contains(("Zahl=").toLowerCase(Locale.GERMAN))) {
                    anzahl = anzahlString.substring(7);
                }
                // Turns the decimal point into a comma, e.g. "12.5" becomes "12,5", matching the
                // German format parsed back below.
                anzahl = anzahl.replace('.', ',');
                stock.setGegenkontoName(result.getName());
                stock.setArt(result.getType());
                stock.setZweck(I18N.tr("AktienSettingsController.amount") + anzahl);
                stock.store();
                stock.setMeta(Aktien.STOCK_ID, result.getStockExchangeId());
                // update with actual data
                BoerseArdApi.getInstance().getActualValue(result);
                stock.setKommentar(I18N.tr("AktienSettingsController.exchange") + result.getExchange());
                stock.setDatum(result.getDate());
                stock.setValuta(result.getDate());
                // Betrag holds the value of one unit; Saldo below holds the value of the whole
                // position.
                stock.setBetrag(result.getActValue().doubleValue());

                // The amount is read back from Zweck after the first '='. If Zweck has no '=', the
                // whole text is parsed.
                String amountStr = stock.getZweck();
                amountStr = amountStr.substring(amountStr.indexOf('=') + 1);
                // German number format to BigDecimal: thousands dots are dropped and the comma
                // becomes the point, e.g. "1.234,5" becomes "1234.5".
                amountStr = StringUtils.replace(amountStr, ".", "");
                amountStr = StringUtils.replace(amountStr, ",", ".");
                final BigDecimal amount = new BigDecimal(amountStr);
                // For example, an amount of 12.5 at an actual value of 40 gives a Saldo of 500.
                final BigDecimal total = amount.multiply(result.getActValue());
                stock.setSaldo(total.doubleValue());
                stock.store();
                stock.setMeta(Aktien.STOCK_EXCHANGE, result.getExchange());
                updateSuccessful = true;
            }
        } catch (final RemoteException | FinanceException | ApplicationException | RuntimeException e) {
            // Errors, also a missing comment or an unparsable amount, are confined to this entry so
            // the other entries of the account are still migrated.
            Logger.error("OK, dann eben nicht. " + e.getLocalizedMessage(), e);
        } finally {
            // mark Umsatz as to be recreated
            if (!updateSuccessful) {
                try {
                    // Every entry not fully updated gets this marker as counter-account name,
                    // including entries with no matching stock.
                    stock.setGegenkontoName(I18N.tr("AktienAccountMigrator.recreateStock"));
                    stock.store();
                } catch (final RemoteException | ApplicationException e) {
                    Logger.error(e.getLocalizedMessage(), e);
                }
            }
        }
        return updateSuccessful;
    }

}
