/*
 * Downloads an account's transactions as monthly CSV exports through the web client, turns each
 * CSV row into an Umsatz and caches the whole set in allTransactions. The first call to either
 * getter fills the cache; later calls only filter it, until clear() empties it, which BceeWebSite
 * does when it is reused for the same user. Booked and pre-booked transactions are told apart by
 * the comment, which is set only when the row carries an account statement number.
 */
package de.bravenor.mahoe.banks.bcee.web;

import com.gargoylesoftware.htmlunit.TopLevelWindow;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebResponse;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public final class BceeWebSiteTransactionsImpl
{

  private static final String I18N_GET_TRANSACTION_TYPE_FAILED = "BceeWebSiteTransactionsImpl.getTransactionTypeFailed";
  /**
   * Rows with any other field count are skipped, which also drops blank and malformed lines.
   */
  private static final int CSV_FIELDS = 15;
  private List<Umsatz> allTransactions = new ArrayList<>();

  public void clear()
  {
    allTransactions.clear();
  }

  public List<Umsatz> getBookedTransactions(final WebClient webClient, final BceeWebAccountInformation accountInfo)
      throws WebSiteException
  {
    // An empty cache also triggers a reload when the download found no transactions at all.
    if (allTransactions.isEmpty())
    {
      getTransactions(webClient, accountInfo);
    }
    final List<Umsatz> transactions = new ArrayList<>();
    for (final Umsatz umsatz : allTransactions)
    {
      try
      {
        // A non-empty comment marks a booked row, because loadLine sets it only from the statement
        // number column.
        if (StringUtils.isNotEmpty(umsatz.getKommentar()))
        {
          transactions.add(umsatz);
        }
      }
      catch (final RemoteException e)
      {
        Logger.error(I18N.tr(I18N_GET_TRANSACTION_TYPE_FAILED), e);
        throw new WebSiteException(I18N.tr(I18N_GET_TRANSACTION_TYPE_FAILED), e);
      }
    }
    return transactions;
  }

  public List<Umsatz> getPreBookTransactions(final WebClient webClient, final BceeWebAccountInformation accountInfo)
      throws WebSiteException, ApplicationException
  {
    if (allTransactions.isEmpty())
    {
      getTransactions(webClient, accountInfo);
    }
    final List<Umsatz> transactions = new ArrayList<>();
    for (final Umsatz umsatz : allTransactions)
    {
      try
      {
        if (StringUtils.isEmpty(umsatz.getKommentar()))
        {
          // The flag is set on the cached objects themselves, so it stays on them for later calls
          // until the cache is cleared.
          umsatz.setFlags(Umsatz.FLAG_NOTBOOKED);
          transactions.add(umsatz);
        }
      }
      catch (final RemoteException e)
      {
        Logger.error(I18N.tr(I18N_GET_TRANSACTION_TYPE_FAILED), e);
        throw new WebSiteException(I18N.tr(I18N_GET_TRANSACTION_TYPE_FAILED), e);
      }
    }
    return transactions;
  }

  /**
   * Dreht die aneinandergehängte Liste der Umsätze um und gibt sie zurück. Dabei werden die Saldos passend
   * gesetzt.
   * 
   * @param transactions
   *          Die Liste mit Umsätzen ohne Salden
   * @return Die umgedrehte Liste mit Salden
   */
  private List<Umsatz> addSalden(final List<Umsatz> transactions, final BceeWebAccountInformation accountInfo)
  {
    // The list must arrive with the newest transaction first: each entry gets the running balance,
    // then its amount is taken off. Example: balance 100.00, first amount -20.00 gives that entry
    // 100.00 and the next one 120.00.
    double saldo = accountInfo.getSaldo().doubleValue();
    try
    {
      for (final Umsatz umsatz : transactions)
      {
        umsatz.setSaldo(saldo);
        saldo = Utils.roundNumber(saldo - umsatz.getBetrag(), 2);
      }
    }
    catch (final RemoteException e)
    {
      // After a failure the loop stops; entries not yet reached keep the balance read from the
      // CSV, and the list is still reversed and returned.
      Logger.error(I18N.tr("BceeWebSiteTransactionsImpl.setSaldoFailed"), e);
    }
    final List<Umsatz> transWithSaldo = new ArrayList<>();
    // Reversing turns the newest-first list into oldest-first order.
    for (int i = transactions.size() - 1; i >= 0; --i)
    {
      final Umsatz transacUmsatz = transactions.get(i);
      transWithSaldo.add(transacUmsatz);
    }
    return transWithSaldo;
  }

  private void getTransactions(final WebClient webClient, final BceeWebAccountInformation accountInfo)
      throws WebSiteException
  {
    final SimpleDateFormat sdfMonthName = new SimpleDateFormat("MMMM yyyy", Locale.GERMAN);
    final SimpleDateFormat sdfQueryMonth = new SimpleDateFormat("01.MM.yyyy", Locale.GERMAN);
    final List<Umsatz> transactions = new ArrayList<>();
    final Calendar lastMonth = Calendar.getInstance();
    // Starts one month before the last known transaction, on the first day of that month.
    lastMonth.setTime(accountInfo.getLastTransactionDate());
    // Wert um einen Monat runter
    lastMonth.add(Calendar.MONTH, -1);
    // Tag auf den ersten des Monats setzen
    lastMonth.set(Calendar.DATE, 1);
    Logger.info(I18N.tr("BceeWebSiteTransactionsImpl.loadTransactionsfrom") + sdfMonthName.format(lastMonth.getTime()));
    final Calendar month = Calendar.getInstance();
    // Tag auf den letzten des Monats setzen
    month.set(Calendar.DATE, month.getActualMaximum(Calendar.DATE));
    month.set(Calendar.HOUR, 0);
    month.set(Calendar.MINUTE, 0);
    while (lastMonth.before(month))
    {
      HtmlPage page = BceeWebSiteUtils.openAccount(webClient, accountInfo);
      Logger.debug("CSV anfragen für Monat " + sdfQueryMonth.format(month.getTime()));
      // The query date is always the first of the month, so the day clamping that Calendar does
      // when month is moved back does not change the request.
      String javaScriptCode = "accountMovements.showAlertExport('" + sdfQueryMonth.format(month.getTime()) + "');";
      Logger.debug(webClient.getWebWindows().toString());
      page.executeJavaScript(javaScriptCode);
      final HtmlPage jsPage = (HtmlPage) webClient.getCurrentWindow().getEnclosedPage();
      Logger.debug("CSV Anfragen bestätigen");
      javaScriptCode = "accountMovements.confirmAlertExport();";
      jsPage.executeJavaScript(javaScriptCode);
      final WebResponse response = webClient.getCurrentWindow().getEnclosedPage().getWebResponse();
      // Anything other than a CSV response aborts the whole download, and no partial result is
      // cached.
      if (response.getResponseHeaderValue("Content-Type").equals("text/csv"))
      {
        // The export is decoded as UTF-16LE.
        final String csv = response.getContentAsString(Charset.forName("UTF-16LE"));
        try
        {
          loadCsv(csv, transactions);
        }
        catch (final RemoteException e)
        {
          Logger.error(I18N.tr("BceeWebSiteTransactionsImpl.errorReadingCSVForMonth", sdfQueryMonth.format(month.getTime())), e);
        }
        final List<TopLevelWindow> webWindows = webClient.getTopLevelWindows();
        // Keeps the first top-level window and closes the ones the export left open, so the next
        // month starts from the same window set.
        for (int i = 1; i < webWindows.size(); ++i)
        {
          webWindows.get(i).close();
        }
      }
      else
      {
        Logger.debug(response.getContentAsString());
        throw new WebSiteException(I18N.tr("BceeWebSiteTransactionsImpl.exportCsvFailed"), WebSiteExceptionTypes.PAGE_NOT_FOUND);
      }
      // Because months are fetched newest first and each month's lines are read from the end, the
      // combined list is in the order addSalden expects.
      month.add(Calendar.MONTH, -1);
    }
    allTransactions = addSalden(transactions, accountInfo);
  }

  private void loadCsv(final String csv, final List<Umsatz> transactions) throws RemoteException
  {
    final String[] lines = csv.split("\r\n");
    // Reading the lines from the last to the first reverses the row order within one month.
    for (int i = lines.length - 1; i >= 0; --i)
    {
      final String line = lines[i];
      // The limit -1 keeps trailing empty fields, so rows that end in empty columns still count as
      // 15 fields.
      final String[] transaction = line.split(";", -1);
      if (transaction.length == CSV_FIELDS && !transaction[0].equals("Transaktionsdatum"))
      {
        final Umsatz umsatz = loadLine(transaction);
        transactions.add(umsatz);
      }
    }
  }

  private Umsatz loadLine(final String[] transaction) throws RemoteException
  {
    final HBCIDBService dbService = Settings.getDBService();
    final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    final Umsatz umsatz = (Umsatz) dbService.createObject(Umsatz.class, null);
    Date date = null;
    try
    {
      // A date that cannot be parsed leaves the booking date null; the row is still kept.
      date = sdf.parse(transaction[0]);
    }
    catch (final ParseException e)
    {
      Logger.error(I18N.tr("BceeWebSiteTransactionsImpl.parseBookingDateFailed", e.getMessage()), e);
    }
    umsatz.setDatum(date);
    // Purpose text joins columns 1 and 7 to 10 with line breaks.
    final String zweck = transaction[1] + "\n" + transaction[7] + "\n" + transaction[8] + "\n" + transaction[9] + "\n" + transaction[10];
    Utils.loadUmsatz(umsatz, zweck);
    try
    {
      // If the value date cannot be parsed, date still holds the booking date parsed above, so the
      // value date falls back to it.
      date = sdf.parse(transaction[2]);
    }
    catch (final ParseException e)
    {
      Logger.error(I18N.tr("BceeWebSiteTransactionsImpl.parseValutaDateFailed", e.getMessage()), e);
    }
    umsatz.setValuta(date);
    umsatz.setBetrag(Utils.convertStringToDouble(transaction[3]));
    // Kontoauszugsnummer im Kommentar, sie ist nur bei gebuchten Umsätzen gesetzt
    if (StringUtils.isNotEmpty(transaction[4]))
    {
      umsatz.setKommentar(I18N.tr("BceeWebSiteTransactionsImpl.accountSheet") + transaction[4]);
    }
    if (StringUtils.isNotEmpty(transaction[5]))
    {
      // This balance is replaced by addSalden, which runs after all months are loaded.
      umsatz.setSaldo(Utils.convertStringToDouble(transaction[5]));
    }
    umsatz.setArt(transaction[6]);
    return umsatz;
  }
}
