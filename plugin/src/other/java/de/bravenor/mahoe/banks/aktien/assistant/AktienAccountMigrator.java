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
 * Moves stock accounts of the old script plugin to the MAHOE backend and keeps their account
 * version current.
 */
public class AktienAccountMigrator extends AbstractAccountMigrator {
	/**
	 * Symbolische Konstante für den zu suchenden Namen des Script-Plugins für
	 * die Aktienkonten.
	 */
	private static final String OLD_PLUGIN_NAME = "hibiscus.script.aktien";

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.bravenor.mahoe.assistant.AbstractAccountMigrator#migrate(de.willuhn.jameica.plugin.Plugin)
	 */
	@Override
	public void migrate(final Plugin plugin) throws ApplicationException {
		int countMigrated = 0;

		// Nur bei der richtigen Plugin-Wurzel weitermachen.
		if (OLD_PLUGIN_NAME.equals(plugin.getManifest().getName())) {
			Logger.info("Aktien-Migrator gestartet.");
			try {
				HBCIDBService dbService = Settings.getDBService();
				DBIterator<Konto> accounts = dbService.createList(Konto.class);
				while (accounts.hasNext()) {
					Konto account = accounts.next();
					// The backend check keeps a second run from migrating an already migrated
					// account again.
					if ("99999999".equals(account.getBLZ())
							&& !"de.bravenor.mahoe.MahoeSynchronizeBackend".equals(account.getBackendClass())) {
						migrateAccount(account);
						countMigrated++;
					}
				}
			} catch (RemoteException e) {
				// After a RemoteException the old plugin is still uninstalled below. An
				// ApplicationException from migrateAccount leaves the method before that.
				Logger.error(I18N.tr("AktienAccountMigrator.searchAccountsFailed", e.getMessage()), e);
			}

			// Melde Erfolg.
			if (countMigrated > 0) {
				StatusBarMessage statusBarMsg = new StatusBarMessage(I18N.tr("AktienAccountMigrator.migrationSuccessful"),
						0);
				Application.getMessagingFactory().sendMessage(statusBarMsg);
			}

			// Altes Plugin deinstallieren.
			uninstallPlugin(plugin);
		}
	}

	/**
	 * Ein Update, im konkreten Fall für Aktien, ist nur notwendig, wenn die
	 * Version des Wertpapier-Kontos vorher im Vorherige Zustand war.
	 *
	 * @param account
	 *            das Konto, welches aktualisiert werden soll.
	 * 
	 * @see de.bravenor.mahoe.assistant.AbstractAccountMigrator#update(de.willuhn.jameica.hbci.rmi.Konto)
	 */
	@Override
	public void update(final Konto account) throws ApplicationException {
		try {
			if ("99999999".equals(account.getBLZ())) {
				// A missing version reads as "0". Version "1" or any other value matches no case,
				// so a second run changes nothing.
				String oldVersion = account.getMeta("KtoVersion", "0");
				switch (oldVersion) {
				case "0":
					Logger.info(I18N.tr("AbstractAccountMigrator.updateAccountToVersion", "1"));
					// PDF-Metadaten entfernen
					Utils.removePdfMeta(account);
					// Kontoversion setzen
					account.setMeta("KtoVersion", "1");
					break;
				}
			}
		} catch (RemoteException e) {
			Logger.error(I18N.tr("AbstractAccountMigrator.updatedFailed"), e);
			throw new ApplicationException(I18N.tr("AbstractAccountMigrator.updatedFailedMsg", e.getMessage()), e);
		}
	}
	
	/**
	 * Exactly one hit is taken without comparing names. Otherwise the first hit whose name starts
	 * with name, ignoring case, is taken. An empty list or no match gives null.
	 */
	private ArdStockInfoBean findstock(List<ArdStockInfoBean> results, String name) {
		ArdStockInfoBean result = null;

		if (results.size() != 1) {
			for (ArdStockInfoBean stock : results) {
				Logger.debug(stock.getName() + "-" + name);
				if (StringUtils.startsWithIgnoreCase(stock.getName(),
						name)) {
					result = stock;
					break;
				}
			}
		} else {
			result = results.get(0);
		}

		return result;
	}

	/**
	 * Ein Konto aus dem alten System wird in ein neues überführt. Dabei werden
	 * alle Buchungen aus dem Konto betrachtet. Parallel wird versucht einen
	 * dazu passenden Wert dazu zu finden. Dazu wird der Betrags-Titel
	 * ausgewertet und genutzt zur Suche eines Papiers.
	 * 
	 * @param konto
	 *            das zu migrierende Konto.
	 * @throws ApplicationException
	 *             im Fehlerfall.
	 */
	private void migrateAccount(final Konto konto) throws ApplicationException {
		try {
			// Flags are reset and the account is stored before any booking is rewritten. The
			// switch to the new backend therefore survives failing bookings.
			konto.setBackendClass("de.bravenor.mahoe.MahoeSynchronizeBackend");
			konto.setFlags(0);
			// Sicherungspunkt.
			konto.store();

			SynchronizeOptions sync = new SynchronizeOptions(konto);
			sync.setAutoSaldo(false);
			sync.setSyncAuslandsUeberweisungen(false);
			sync.setSyncKontoauszuege(true);
			sync.setSyncOffline(false);
			sync.setSyncSaldo(false);
			sync.setSyncSepaDauerauftraege(false);
			sync.setSyncSepaLastschriften(false);
			// Umschreiben der vorhandenen Buchungen auf passende Werte.
			DBIterator<Umsatz> stocks = konto.getUmsaetze();
			while (stocks.hasNext()) {
				Umsatz stock = stocks.next();
				// The result is ignored. Failed bookings are already marked inside updateStock.
				updateStock(stock);
			}
		} catch (RemoteException e) {
			Logger.error(I18N.tr("BshAccountMigrator.migrationFailedLog", e.getMessage()), e);
			throw new ApplicationException(I18N.tr("BshAccountMigrator.migrationFailedMsg", e.getMessage()), e);
		}
	}

	/**
	 * Diese Methode handhabt das Überführen der Daten in neue Strukturen. Ist
	 * ein Wert über die Börse-ARD-Schnittstelle verfügbar, dann wird er
	 * übernommen und mit Metadaten dokumentiert. War das Update nicht
	 * erfolgreich, dann wird die Buchung als neu anzulegen markiert.
	 * 
	 * @param stock
	 *            Buchung, welche aktualisiert werden soll.
	 * @return
	 * 		true bei erfolgreiche Aktualisierung. Anderenfalls false.
	 */
	private boolean updateStock(final Umsatz stock) {
		boolean updateSuccessful = false;
		try {
			String name = stock.getZweck();
			// "..." is checked before " (". For example, "Foo AG... (x)" and "Foo AG (x)" both
			// search for "Foo AG".
			if (name.contains("...")) {
				name = name.substring(0, name.indexOf("..."));
			} else if (name.contains(" (")) {
				name = name.substring(0, name.indexOf(" ("));
			}
			List<ArdStockInfoBean> results = BoerseArdApi.getInstance().getSearchResults(name);
			ArdStockInfoBean result = findstock(results, name);
			if (result != null) {				
				String anzahlString = stock.getKommentar();
				String anzahl = "0.0";
				// Everything from index 7 on is taken as the count. For example, "Anzahl=12.5"
				// gives "12.5", which becomes "12,5" below. Without "zahl=" the count is "0,0".
				if (anzahlString.toLowerCase(Locale.GERMAN).contains("zahl=")) {
					anzahl = anzahlString.substring(7);
				}
				anzahl = anzahl.replace('.', ',');

				stock.setGegenkontoName(result.getName());
				stock.setArt(result.getType());
				stock.setZweck(I18N.tr("AktienSettingsController.amount") + anzahl);
				stock.store();
				stock.setMeta(Aktien.STOCK_ID, result.getId());
				// Called for its effect on result. The following lines read exchange, date and
				// current value from it.
				BoerseArdApi.getInstance().getActualValue(result);
				stock.setKommentar(I18N.tr("AktienSettingsController.exchange") + result.getExchange());
				stock.setDatum(result.getDate());
				stock.setValuta(result.getDate());
				stock.setBetrag(result.getActValue().doubleValue());
				String amountStr = stock.getZweck();
				// Parses the count back from the purpose text after the first '='. '.' separators
				// are dropped and ',' becomes '.', so "12,5" gives 12.5. At a value of 40 the
				// saldo is 12.5 × 40 = 500.
				amountStr = amountStr.substring(amountStr.indexOf('=') + 1);
				amountStr = StringUtils.replace(amountStr, ".", "");
				amountStr = StringUtils.replace(amountStr, ",", ".");
				BigDecimal amount = new BigDecimal(amountStr);
				BigDecimal total = amount.multiply(result.getActValue());
				stock.setSaldo(total.doubleValue());
				stock.store();
				stock.setMeta(Aktien.STOCK_EXCHANGE, result.getExchange());
				updateSuccessful = true;
			}
		} catch (RemoteException | FinanceException | ApplicationException e) {
			Logger.error("OK, dann eben nicht. " + e.getLocalizedMessage(), e);
		} finally {
			// Runs on no match and on any caught error. The booking is then marked for
			// re-creation. A failure to store the mark is only logged.
			if (!updateSuccessful) {
				try {
					stock.setGegenkontoName(I18N.tr("AktienAccountMigrator.recreateStock"));
					stock.store();
				} catch (RemoteException | ApplicationException e) {
					Logger.error(e.getLocalizedMessage(), e);
				}
			}
		}
		return updateSuccessful;
	}
}
