/*
 * Moves TargoBank accounts to the Mahoe backend and keeps their meta data current. migrate acts
 * only on the plugin whose manifest name is OLD_PLUGIN_NAME: it walks all accounts and converts,
 * through migrateAccount, each TargoBank account not yet on the Mahoe backend. It then reports
 * success on the status bar if any were converted and uninstalls that plugin. update raises the
 * "KtoVersion" meta of one TargoBank account step by step up to version 3. RemoteExceptions are
 * logged and rethrown as ApplicationException.
 */
package de.bravenor.mahoe.banks.targobank.assistant;

import de.bravenor.mahoe.assistant.AbstractAccountMigrator;
import de.bravenor.mahoe.assistant.AccountMigrator;
import de.bravenor.mahoe.banks.targobank.TargoBank;
import de.bravenor.mahoe.utils.DBUtiles;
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
 * Migrates accounts and deinstalls the old TargoBank plugin.
 */
public class TargoBankAccountMigrator extends AbstractAccountMigrator implements AccountMigrator {

	private static final String OLD_PLUGIN_NAME = "hibiscus.script.targo";

	/**
	 * @see de.bravenor.mahoe.assistant.AccountMigrator#update(de.willuhn.jameica.hbci.rmi.Konto)
	 */
	@Override
	public void update(final Konto account) throws ApplicationException {

		try {
			// Check if it a TargoBank account
			if (!TargoBank.BLZ.equals(account.getBLZ())) {
				return;
			}

			// An account without this meta counts as version 0.
			final String oldVersion = account.getMeta("KtoVersion", "0");

			// Only the "2" case ends with break, so each case falls through into the later ones:
			// "0" runs all three steps, and "1" runs steps 2 and 3, ending at "3".
			switch (oldVersion) {
			case "0":
				Logger.info(I18N.tr("AbstractAccountMigrator.updateAccountToVersion", "1"));

				// A missing card number gives an empty "Kartenkonto".
				final String cardNumner = account.getMeta("Kartennummer", "");
				account.setMeta("Kartenkonto", cardNumner);
				// Each step records its version as soon as it has finished.
				account.setMeta("KtoVersion", "1");

			case "1":
				Logger.info(I18N.tr("AbstractAccountMigrator.updateAccountToVersion", "2"));
				Utils.removePdfMeta(account);
				account.setMeta("KtoVersion", "2");

			case "2":
				// In der Version 3 wird das "Anbieter"-Property gelöscht
				Logger.info(I18N.tr("AbstractAccountMigrator.updateAccountToVersion", "3"));

				// A failed delete is only logged, so the account still reaches version 3.
				try {
					DBUtiles.deleteMeta(account, "Anbieter");
				} catch (RemoteException e) {
					Logger.warn(I18N.tr("Utils.deleteMetaError", "Anbieter", e.getMessage()));
				}

				account.setMeta("KtoVersion", "3");

				break;
			// Version 3 and any unknown value are left unchanged.
			default:
				break;
			}

		} catch (RemoteException e) {
			Logger.error(I18N.tr("AbstractAccountMigrator.updatedFailed"), e);
			throw new ApplicationException(I18N.tr("AbstractAccountMigrator.updatedFailedMsg", e.getMessage()), e);
		}

	}

	/**
	 * @see de.bravenor.mahoe.assistant.AccountMigrator#migrate(de.willuhn.jameica.plugin.Plugin)
	 */
	@Override
	public void migrate(Plugin plugin) throws ApplicationException {

		int countMigrated = 0;

		// Only when the old plugin is installed
		if (OLD_PLUGIN_NAME.equals(plugin.getManifest().getName())) {
			Logger.info("TargoBank-Migrator gestartet.");

			try {
				// search accounts of this bank and migrate them
				HBCIDBService dbService = Settings.getDBService();
				// Lists every account; the BLZ and backend filter is applied inside the loop.
				DBIterator<Konto> accounts = dbService.createList(Konto.class);

				while (accounts.hasNext()) {
					Konto account = accounts.next();

					// Check if it is a TargoBank account and it is not migrated yet
					if (TargoBank.BLZ.equals(account.getBLZ())
							&& !"de.bravenor.mahoe.MahoeSynchronizeBackend".equals(account.getBackendClass())) {
						migrateAccount(account);
						countMigrated++;
					}
				}

			} catch (RemoteException e) {
				// A RemoteException while listing, like an ApplicationException from
				// migrateAccount, ends the migration and skips the uninstall.
				Logger.error(I18N.tr("TargoBankAccountMigrator.searchAccountsFailed", e.getMessage()), e);
				throw new ApplicationException(I18N.tr("TargoBankAccountMigrator.searchAccountsFailed", e.getMessage()), e);
			}

			// The success message appears only if at least one account was converted.
			if (countMigrated > 0) {
				StatusBarMessage statusBarMsg = new StatusBarMessage(
						I18N.tr("TargoBankAccountMigrator.migrationSuccessful"), StatusBarMessage.TYPE_SUCCESS);
				Application.getMessagingFactory().sendMessage(statusBarMsg);
			}

			// Runs even when countMigrated is 0, as long as no exception was thrown above.
			uninstallPlugin(plugin);
		}

	}

	/**
	 * Migrates a TargoBank account to the Mahoe backend.
	 * 
	 * @param konto
	 *            The account to migrate.
	 */
	private void migrateAccount(final Konto konto) throws ApplicationException {

		// The info object is filled from the old account before that account's fields are
		// overwritten below.
		TargoBankCreateInfo info = new TargoBankCreateInfo();

		try {

			// Card number and card account both take the old IBAN, and the login takes the old
			// customer number; all are read before setIban and setKundennummer replace them.
			info.setCardNumber(konto.getIban());
			info.setCardAccount(konto.getIban());
			info.setComment("");
			info.setLogin(konto.getKundennummer());

			konto.setKontonummer(TargoBank.KK_KTO);
			konto.setIban(TargoBank.KK_IBAN);
			konto.setKundennummer(info.getLogin());
			konto.setUnterkonto("");
			konto.setBLZ(TargoBank.BLZ);
			konto.setAccountType(KontoType.KREDITKARTE.getValue());
			konto.setFlags(Konto.FLAG_NONE);
			konto.setKommentar(info.getComment());
			konto.setBackendClass("de.bravenor.mahoe.MahoeSynchronizeBackend");
			konto.store();

			// Set Mahoe specific properties
			konto.setMeta("KtoVersion", TargoBank.KTO_VER_KREDIT);
			konto.setMeta("Kartennummer", info.getCardNumber());
			konto.setMeta("Kartenkonto", info.getCardAccount());

			// Synchronisations-Optionen setzen
			SynchronizeOptions sync = new SynchronizeOptions(konto);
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
