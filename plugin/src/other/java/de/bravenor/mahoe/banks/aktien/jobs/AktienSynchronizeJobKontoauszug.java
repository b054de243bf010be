package de.bravenor.mahoe.banks.aktien.jobs;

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
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Refreshes every depot entry of the account with current quote data and saves the sum of their
 * values as the new account balance.
 */
public class AktienSynchronizeJobKontoauszug extends AbstractMahoeSynchronizeJobKontoauszug<AktienWebAccountInformation, AktienBankMessages> {

  /* (non-Javadoc)
   * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszug#getWebSite()
   */
  @Override
  protected void getWebSite() throws WebSiteException, ApplicationException {
    webSite = AktienWebSite.getInstance(konto);
  }

  /* (non-Javadoc)
   * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszug#login()
   */
  @Override
  protected void login() throws WebSiteException, ApplicationException {
    // wir muessen nichts unternehmen
  }

  /* (non-Javadoc)
   * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszug#handleTransactions()
   */
  @Override
  protected void handleTransactions() throws WebSiteException, ApplicationException {
    int updatedStocks = 0;
    BigDecimal saldo = BigDecimal.ZERO;

    monitor.setPercentComplete(0);

    try {
      // 0. aktuelle Aktienkurse holen
      monitor.setStatusText(I18N.tr("AktienSynchronizeJobKontoauszug.updateStockValues"));

      // wir gehen jeden Wertpapier-Umsatz durch
      DBIterator<Umsatz> stocks = konto.getUmsaetze();
      // Starts as the number of entries; entries listed as failed are subtracted once the loop
      // ends.
      updatedStocks = stocks.size();

      // Integer division: 4 entries give 25, 3 give 33; with no entries the value is 100.
      int prozendStep = stocks.size() > 0 ? 100 / stocks.size() : 100;

      ArrayList<String> updateErrors = new ArrayList<>();
      int percent = 0;

      while (stocks.hasNext()) {
        percent += prozendStep;
        monitor.setPercentComplete(percent);
        // Wir aktuelisieren den Endpreis des Wertpapieres mit den aktuellen Werten
        Umsatz stock = stocks.next();

        // A null result marks a failed entry. It adds nothing, so the saved balance covers only
        // entries that updated.
        BigDecimal stockSaldo = updateStock(stock, updateErrors);
        if (stockSaldo != null) {
          saldo = saldo.add(stockSaldo);
        }
      }

      // Wenn da ein paar Fehler aufgetreten sind, melden wir die entsprechend
      if (!updateErrors.isEmpty()) {
        StringBuilder errors = new StringBuilder(I18N.tr("AktienSynchronizeJobKontoauszug.listOfFailedStocks"));
        for (String stockName : updateErrors) {
          errors.append("- ").append(stockName).append('\n');
        }

        // Hinweis fuer Anwender
        Utils.notifyUsers(errors.toString());
      }

      updatedStocks -= updateErrors.size();
    } catch (RemoteException e) {
      Logger.error(I18N.tr("AktienSynchronizeJobKontoauszug.ErrorReadingDB") + e.getLocalizedMessage(), e);
      // A database read error aborts the job before any balance is saved.
      throw new ApplicationException(e);
    }

    monitor.setStatusText(I18N.tr("AktienSynchronizeJobKontoauszug.savedUpdated", Integer.toString(updatedStocks)));
    Logger.info(I18N.tr("AktienSynchronizeJobKontoauszug.savedUpdated", Integer.toString(updatedStocks)));

    // Neuen Saldo speichern
    TransactionSaver.saveSaldo(konto, saldo);

    // Hinweis fuer Anwender
    monitor.setStatusText(I18N.tr("SynchronizeJobKontoauszug.newSaldoIs", saldo.toPlainString()));
  }

  /**
   * Aktualisiert den Endbetrag des Wertpapieres.
   *
   * @param stock Das Wertpapier das aktualisiert werden soll.
   * @param updateErrors Liste, in die fehlgeschlagene Wertpapiere eingetragen werden.
   * @return Den akktuellen Endbetrag des Wertpapiers oder null bei einem Fehler.
   */
  private BigDecimal updateStock(Umsatz stock, List<String> updateErrors) {
    // Returns the entry's new saldo, or null if any caught step fails.
    BigDecimal saldo = null;
    // das ist exklusiv fuer die Aktienkurs-API
    // Daten werden hier nur temporaer gehalten
    ArdStockInfoBean ardStock = new ArdStockInfoBean();

    String stockName = "";

    try {
      // Built first so the error list can name the entry. If building it throws, the name stays
      // empty and the failure is only logged.
      stockName =
          stock.getGegenkontoName() + ", ID: " + stock.getMeta("stockId", I18N.tr("AktienSynchronizeJobKontoauszug.missingID"));
      // ID des Wertpapiers fuer die Kursabfrage setzen
      ardStock.setId(stock.getMeta("stockId", ""));

      // Damit rufen wir die aktuellen Daten ab
      BoerseArdApi.getInstance().getActualValue(ardStock);

      // Value date and booking date both take the quote date.
      stock.setValuta(ardStock.getDate());
      stock.setDatum(ardStock.getDate());
      stock.setBetrag(ardStock.getActValue().doubleValue());

      // Die Anzahl der Anteile steht im Verwendungszweck hinter dem '='
      String amountStr = stock.getZweck();
      // Keeps only the text after the first '='. Without '=', indexOf gives -1 and the whole text
      // is kept.
      amountStr = amountStr.substring(amountStr.indexOf('=') + 1);
      // German format to plain decimal: "1.234,5" becomes "1234.5". A text that is still not a
      // number makes the BigDecimal constructor throw NumberFormatException, which the catch below
      // handles like any other failed entry.
      amountStr = StringUtils.replace(amountStr, ".", "");
      amountStr = StringUtils.replace(amountStr, ",", ".");
      BigDecimal amount = new BigDecimal(amountStr);
      // Example: 12.5 shares at 80.00 give 1000.000.
      BigDecimal total = amount.multiply(ardStock.getActValue());

      // Saldo = Anzahl der Anteile * aktueller Kurs
      stock.setSaldo(total.doubleValue());

      // Boerse nur setzen, wenn noch keine hinterlegt ist
      if (StringUtils.isEmpty(stock.getMeta("stockExchnage", ""))) {
        // An exchange stored earlier is kept; only an empty value is filled from the quote.
        stock.setMeta("stockExchnage", ardStock.getExchange());
      }

      // wir setzen den Kommentar des Buchungseintrages auf die Boerse
      stock.setKommentar(I18N.tr("AktienSynchronizeJobKontoauszug.exchange") + stock.getMeta("stockExchnage", ""));

      // und jetzt speichern
      stock.store();

      // und noch ein Event feuern
      Application.getMessagingFactory().sendMessage(new ObjectChangedMessage(stock));

      // Double.toString gives the shortest decimal form of the stored double, so 0.1 stays 0.1
      // rather than its full binary expansion.
      saldo = new BigDecimal(Double.toString(stock.getSaldo()));
    } catch (RemoteException | FinanceException | ApplicationException | NumberFormatException e) {
      // A failure that happens before the name is built is logged but not shown to the user.
      if (StringUtils.isNotEmpty(stockName)) {
        updateErrors.add(stockName);
      }
      Logger.error(I18N.tr("AktienSynchronizeJobKontoauszug.stockUpdateFailed") + e.getLocalizedMessage(), e);
    }
    return saldo;
  }
}
