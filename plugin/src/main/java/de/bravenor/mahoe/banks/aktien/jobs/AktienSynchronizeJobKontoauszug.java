/*
 * Refreshes the price of every holding stored as a transaction on the account and sets the account
 * balance to the sum of their values. handleTransactions walks the account's transactions and
 * hands each one to updateStock, which queries BoerseArdApi, recomputes the value from the amount
 * in the purpose text, stores the record and announces the change. The summed balance is then
 * saved through TransactionSaver. A failing holding is logged and its name is collected for one
 * user notification; it is left out of the total and, when named, of the updated count. Login does
 * nothing, and getWebSite only fetches the account's AktienWebSite instance.
 */
package de.bravenor.mahoe.banks.aktien.jobs;

import com.gargoylesoftware.htmlunit.WebClient;

import de.bravenor.jameica.finanzen.FinanceException;
import de.bravenor.jameica.finanzen.boerseard.ArdStockInfoBean;
import de.bravenor.jameica.finanzen.boerseard.BoerseArdApi;
import de.bravenor.mahoe.banks.aktien.jobs.web.AktienBankMessages;
import de.bravenor.mahoe.banks.aktien.jobs.web.AktienWebAccountInformation;
import de.bravenor.mahoe.banks.aktien.jobs.web.AktienWebSite;
import de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszug;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.TransactionSaver;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.messaging.ObjectChangedMessage;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AktienSynchronizeJobKontoauszug extends
		AbstractMahoeSynchronizeJobKontoauszug<WebClient, AktienWebAccountInformation, AktienBankMessages> {
	@Override
	protected void getWebSite() throws WebSiteException, ApplicationException {
		webSite = AktienWebSite.getInstance(konto);
	}

	@Override
	protected void handleTransactions() throws WebSiteException, ApplicationException {
		int updatedStocks = 0;
		BigDecimal saldo = BigDecimal.ZERO;

		monitor.setPercentComplete(0);
		try {
			// Aktienkurse aktualisieren
			monitor.setStatusText(I18N.tr("AktienSynchronizeJobKontoauszug.updateStockValues"));
			final DBIterator<Umsatz> stocks = konto.getUmsaetze();
			updatedStocks = stocks.size();

			// Integer steps: with 3 holdings the step is 33, so progress shows 0, 33 and 66. With
			// no holdings the step is 0, which avoids a division by zero.
			int prozendStep = stocks.size() > 0 ? 100 / stocks.size() : 0;
			int prozent = 0;

			final ArrayList<String> updateErrors = new ArrayList<>();
			while (stocks.hasNext()) {
				monitor.setPercentComplete(prozent);
				prozent += prozendStep;
				final Umsatz stock = stocks.next();
				// A null result marks a failed holding and adds nothing to the balance.
				final BigDecimal stockSaldo = updateStock(stock, updateErrors);
				if (stockSaldo != null) {
					saldo = saldo.add(stockSaldo);
				}
			}
			if (!updateErrors.isEmpty()) {
				final StringBuilder errors = new StringBuilder(120)
						.append(I18N.tr("AktienSynchronizeJobKontoauszug.listOfFailedStocks"));
				for (final String stockName : updateErrors) {
					errors.append("- ").append(stockName).append('\n');
				}
				Utils.notifyUsers(errors.toString());
			}
			// Only named failures are counted; for example, 5 holdings with 2 failures reports 3
			// updated.
			updatedStocks = updatedStocks - updateErrors.size();
		} catch (final RemoteException e) {
			Logger.error(I18N.tr("AktienSynchronizeJobKontoauszug.ErrorReadingDB") + e.getLocalizedMessage(), e);
			// A database error aborts the job before any balance is saved.
			throw new ApplicationException(e);
		}
		monitor.setStatusText(I18N.tr("AktienSynchronizeJobKontoauszug.savedUpdated", Integer.toString(updatedStocks)));
		Logger.info(I18N.tr("AktienSynchronizeJobKontoauszug.savedUpdated", Integer.toString(updatedStocks)));

		// The balance is the sum of the per-holding values, each rounded to two decimals.
		TransactionSaver.saveSaldo(konto, saldo);
		monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.newSaldoIs", saldo.toPlainString()));
	}

	@Override
	protected void login() throws WebSiteException, ApplicationException {
		// Nothing to do...
	}

	/**
	 * Führt die Kursabfrage für den übergebenen Bestand durch und aktualisiert ihn
	 * in der Datenbank.
	 * 
	 * @param stock        persistent stock which should be updated
	 * @param updateErrors list the name of a failed stock is appended to
	 * @return result of actual stock evaluation, or null on failure
	 */
	private BigDecimal updateStock(final Umsatz stock, final List<String> updateErrors) {
		BigDecimal saldo = null;

		final ArdStockInfoBean ardStock = new ArdStockInfoBean();
		String stockName = "";
		try {
			// Built first, so a later failure can be reported by name; if reading the name already
			// throws, stockName stays empty and the failure is only logged.
			stockName = stock.getGegenkontoName() + ", ID: "
					+ stock.getMeta("stockId", I18N.tr("AktienSynchronizeJobKontoauszug.missingID"));

			// The bean is filled from the stored metadata, with empty strings for missing keys;
			// getActualValue then supplies the date, current price and exchange read below.
			ardStock.setStockExchangeId(stock.getMeta("stockId", ""));
			ardStock.setName(stock.getGegenkontoName());
			ardStock.setIsin(stock.getMeta("stockIsin", ""));
			ardStock.setWkn(stock.getMeta("stockWkn", ""));
			ardStock.setMainPageUrlName(stock.getMeta("stockMainUrl", ""));

			BoerseArdApi.getInstance().getActualValue(ardStock);

			stock.setValuta(ardStock.getDate());
			stock.setDatum(ardStock.getDate());
			stock.setBetrag(ardStock.getActValue().doubleValue());

			// The amount is the text after the first '='. German number format is turned into a
			// plain decimal: "x=1.234,5" becomes "1.234,5", then "1234,5", then "1234.5". Without
			// an '=', indexOf gives -1, so the whole text is used.
			String amountStr = stock.getZweck();
			amountStr = amountStr.substring(amountStr.indexOf('=') + 1);
			amountStr = StringUtils.replace(amountStr, ".", "");
			amountStr = StringUtils.replace(amountStr, ",", ".");

			// A non-numeric amount throws NumberFormatException, which is caught below and only
			// skips this holding.
			final BigDecimal amount = new BigDecimal(amountStr);
			// The holding's value is amount times current price, for example 10 × 12.5 = 125.
			final BigDecimal total = amount.multiply(ardStock.getActValue());

			stock.setSaldo(total.doubleValue());

			// An exchange that is already stored is kept; the fetched exchange fills the field
			// only while it is empty.
			if (StringUtils.isEmpty(stock.getMeta("stockExchnage", ""))) {
				stock.setMeta("stockExchnage", ardStock.getExchange());
			}
			stock.setKommentar(I18N.tr("AktienSynchronizeJobKontoauszug.exchange")
					+ stock.getMeta("stockExchnage", ""));
			stock.store();

			// Sent after store, so message consumers see the saved values.
			Application.getMessagingFactory().sendMessage(new ObjectChangedMessage(stock));
			// Rounds the stored value HALF_UP to two decimals, so 12.345 becomes 12.35.
			saldo = BigDecimal.valueOf(stock.getSaldo()).setScale(2, RoundingMode.HALF_UP);
		} catch (RemoteException | FinanceException | ApplicationException | NumberFormatException e) {
			if (StringUtils.isNotEmpty(stockName)) {
				updateErrors.add(stockName);
			}
			Logger.error(I18N.tr("AktienSynchronizeJobKontoauszug.stockUpdateFailed") + e.getLocalizedMessage(), e);
		}
		return saldo;
	}
}
