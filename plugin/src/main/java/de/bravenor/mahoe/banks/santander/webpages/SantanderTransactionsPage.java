package de.bravenor.mahoe.banks.santander.webpages;

import com.gargoylesoftware.htmlunit.ElementNotFoundException;

import de.bravenor.mahoe.banks.santander.web.SantanderMonthEnum;
import de.bravenor.mahoe.banks.santander.web.SantanderWebAccountInformation;
import de.bravenor.mahoe.banks.santander.web.SantanderWebSite;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.utils.WebUtilsSelenium;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.bravenor.mahoe.web.webpages.TransactionsPage;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.openqa.selenium.By;
import org.openqa.selenium.ElementNotVisibleException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * This class represents the Santander transaction list page. It is responsible for
 * filling the transaction list with data and interpreting the transaction details in
 * the transaction popup window.
 */
public class SantanderTransactionsPage implements TransactionsPage {

  private static final String DATUM_STRING = "Datum:";
  private static final String LOG_UMSATZ_ALS_TEXT = "Umsatz als Text: ";
  protected final WebDriver driver;
  protected final SantanderWebAccountInformation accountInfo;

  protected final boolean isCreditCard;
  private final String baseUrl;
  private int year;
  private int lastTransactionMonth;

  /**
   * Create a new transactions page object and open the account for the transaction list.
   * 
   * @param driver      The web driver to control the web site
   * @param baseUrl     The base URL of the web site
   * @param accountInfo Additional web site specific information regarding the account to
   *                    open. In this case information regarding the type of account is
   *                    required (credit or debit)
   * @throws WebSiteException
   */
  public SantanderTransactionsPage(WebDriver driver, String baseUrl,
      SantanderWebAccountInformation accountInfo) throws WebSiteException {
    super();
    this.driver = driver;
    this.accountInfo = accountInfo;
    this.baseUrl = baseUrl;

    try {
      KontoType ktoType = KontoType.find(accountInfo.getKonto().getAccountType());

      // The account type decides both how the account is found on the overview page (card number
      // or IBAN) and how every transaction is read later.
      if (KontoType.KREDITKARTE.equals(ktoType)) {
        String cardNumber = accountInfo.getKonto().getMeta("Kartennummer", "");
        openPage(cardNumber);
        // The final flag is set only after openPage returns. If the page cannot be opened, its
        // exception leaves the constructor.
        isCreditCard = true;
      } else {
        openPage(accountInfo.getIban());
        isCreditCard = false;
      }
    } catch (RemoteException e) {
      throw new WebSiteException(I18N.tr("AccountPage.errorGetingAccountDetails"),
          WebSiteExceptionTypes.ACCOUNT_INFO_WRONG, e);
    }
  }


  /**
   * Read the transaction details for a giro transaction. In contrast to credit card
   * transactions the giro transactions gives more details within the normal transaction
   * list.
   * 
   * @param listElement the web element from which to read the information
   * @return The transaction information
   * @throws RemoteException
   */
  private Umsatz getGiroTransactionDetails(Pair<Date, WebElement> listElement)
      throws RemoteException {
    String[] parts = this.getTransactionPartsFromWebElement(listElement.getValue());

    HBCIDBService dbService = Settings.getDBService();
    Umsatz umsatz = (Umsatz) dbService.createObject(Umsatz.class, null);

    Date date = listElement.getKey();
    // The giro list shows one date only, so booking date and valuta are both set to it.
    umsatz.setDatum(date);
    umsatz.setValuta(date);
    umsatz.setArt(parts[0]);
    // Same currency-sign stripping as for card transactions. Giro entries need at least four text
    // lines, and the fourth (parts[3]) is passed to Utils.loadUmsatz.
    String amount = parts[2].substring(0, parts[2].length() - 1);
    umsatz.setBetrag(Utils.convertStringToDouble(amount));
    Utils.loadUmsatz(umsatz, parts[3]);

    return umsatz;
  }

  /**
   * Read the detailed information from a transaction element.
   * 
   * @param listElement the element to read
   * @return The transaction information
   * @throws RemoteException
   */
  private Umsatz getPreBookedDetails(Pair<Date, WebElement> listElement)
      throws RemoteException {
    WebElement dayElement = listElement.getValue();
    String[] parts = this.getTransactionPartsFromWebElement(dayElement);
    Map<String, String> detailsMap = new ConcurrentHashMap<>();

    // The pop-up window opened which contains the transaction details
    // Read the details
    WebElement detailsTable =
        dayElement.findElement(By.className("cardsListItem__details___3I1PM"));
    List<WebElement> detailsElements = detailsTable.findElements(By.tagName("p"));
    // Detail paragraphs come as label/value pairs, one after the other. An odd count makes get(i +
    // 1) throw IndexOutOfBoundsException.
    for (int i = 0; i < detailsElements.size(); i += 2) {
      Logger.debug("Adding transaction detail: " + detailsElements.get(i).getText() + "="
          + detailsElements.get(i + 1).getText());
      // Keys are the label texts exactly as shown, including any trailing colon, and the lookups
      // below must use the same spelling. A repeated label keeps the last value.
      detailsMap.put(detailsElements.get(i).getText(),
          detailsElements.get(i + 1).getText());
    }

    // Fill the model object
    HBCIDBService dbService = Settings.getDBService();
    Umsatz umsatz = (Umsatz) dbService.createObject(Umsatz.class, null);
    umsatz.setDatum(listElement.getKey());
    umsatz.setArt(parts[1]);
    // Drops the last character of the amount text, which is the currency sign, e.g. "-12,34€"
    // becomes "-12,34". An empty amount text would throw.
    String amount = parts[2].substring(0, parts[2].length() - 1);
    umsatz.setBetrag(Utils.convertStringToDouble(amount));
    // If the date cannot be parsed, it is only logged and the valuta stays unset. The transaction
    // is still returned.
    try {
      SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
      Date valuta = sdf.parse(detailsMap.get(DATUM_STRING));
      umsatz.setValuta(valuta);
    } catch (ParseException e) {
      Logger.error("Error pasring valuta date: " + detailsMap.get(DATUM_STRING), e);
    }
    Utils.loadUmsatz(umsatz,
        new StringBuilder(130).append(parts[0]).append(" - ").append(detailsMap.get("Ort:"))
            .toString());

    StringBuilder comment = new StringBuilder(130);
    comment.append("Ort: ").append(detailsMap.get("Ort:")).append("\nKreditkartennummer: ")
        .append(detailsMap.get("Kreditkartennummer:")).append("\nDatum: ")
        .append(detailsMap.get(DATUM_STRING)).append("\nW\u00e4hrung: ")
        .append(detailsMap.get("W\u00e4hrung:")).append("\nBetrag in ausländischer Währung: ")
        .append(detailsMap.get("Betrag in ausländischer Währung:"))
        .append("\nWechselkurs: ").append(detailsMap.get("Wechselkurs:"));
    umsatz.setKommentar(comment.toString());
    umsatz.setFlags(Umsatz.FLAG_NOTBOOKED);
    return umsatz;
  }

  /**
   * Get a list containing the relevant web element for each transaction allowing the
   * navigation to the transaction popup window.
   * 
   * @param listElements List containing all elements
   * @return List of Ordered pair, the first element is the date of the transaction, the
   *         second element the web element to navigate to the next step
   * @throws RemoteException
   */
  private List<Pair<Date, WebElement>> getTransactionList(List<WebElement> listElements)
      throws RemoteException {

    // Pairs are produced in page order, newest day first. Later steps stop at the first
    // transaction older than the cutoff, so this order must be kept.
    List<Pair<Date, WebElement>> list = new ArrayList<>();
    String className;
    if (isCreditCard) {
      className = "cardsListItem__wrapper___25_YU";
    } else {
      className = "accountsListItem__listItemWrapper___1rl7c";
    }
    // Start from the current year and month. calculateDate walks backwards from here and moves to
    // the previous year whenever the month number rises.
    year = Calendar.getInstance().get(Calendar.YEAR);
    lastTransactionMonth = Calendar.getInstance().get(Calendar.MONTH);

    // Get the date and then each transaction element for the day
    for (WebElement listElement : listElements) {
      String elementText = listElement.getText();
      Logger.debug(LOG_UMSATZ_ALS_TEXT + elementText);
      String[] parts = elementText.split("\n");

      // The first text line of a day entry is the month name and the second is the day number.
      // calculateDate takes the month first and the day second.
      Date date = calculateDate(parts[0], parts[1]);

      // Now get all transactions for this date
      Logger.debug("Such Einträge für den " + date.toString());
      List<WebElement> dailyTransactionsList =
          listElement.findElements(By.className(className));

      for (WebElement transaction : dailyTransactionsList) {
        list.add(new MutablePair<>(date, transaction));
      }
    }

    return list;
  }

  /**
   * Get all clean data for the transaction detail information from the overview data.
   * 
   * @param dayElement Web element from which to read the information
   * @return Array with all transaction information
   */
  private String[] getTransactionPartsFromWebElement(WebElement dayElement) {
    // Wait for loading overlay
    SantanderWebSite.waitForLoadingOverlay(driver);
    WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(10));

    WebUtilsSelenium.scrollTo(driver, dayElement, false);
    wait.until(ExpectedConditions.elementToBeClickable(dayElement));
    // Clicking expands the entry so that its text and detail elements become readable. Each
    // transaction is expanded just before it is read.
    dayElement.click();
    SantanderWebSite.waitForLoadingOverlay(driver);
    // Scroll again because expanding the entry and the overlay can move it out of view.
    WebUtilsSelenium.scrollTo(driver, dayElement, false);

    Logger.trace(String.format("DayElement as XML: \n %s",
        dayElement.getAttribute("outerHTML")));

    String dayText = dayElement.getText();
    Logger.debug(LOG_UMSATZ_ALS_TEXT + dayText);
    // Lines are split on newline. Which fields sit at which index depends on the expanded entry's
    // text layout.
    String[] parts = dayText.split("\n");
    return parts;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * de.bravenor.mahoe.web.webpages.TransactionsPage#getTransactions(java.util.Date)
   */
  @Override
  public List<Umsatz> getTransactions(Date lastTransactionDate) throws WebSiteException {
    try {
      WebElement list;

      if (isCreditCard)
        list = driver.findElement(By.className("globalPosition__accountDetailWp___1Gx4Z"));
      else
        list = driver.findElement(By.className("accountsListItem__listContainer___11bYm"));

      List<WebElement> listElements = expandList(list);

      List<Pair<Date, WebElement>> transactionList = getTransactionList(listElements);

      List<Umsatz> transactions =
          getTransactionsFromPairList(transactionList, lastTransactionDate);

      return transactions;

    } catch (RemoteException e) {
      // Only RemoteException is wrapped here. Selenium runtime exceptions, such as a missing list
      // container, reach the caller unchanged.
      Logger.error(
          I18N.tr("TransactionPage.getPreBookedOverviewFailedLog", e.getMessage()), e);
      throw new WebSiteException(I18N.tr("TransactionPage.getPreBookedOverviewFailed"),
          WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
    }
  }

  /**
   * Calculate the transaction date considering year turns.
   * 
   * @param day   The day of the month
   * @param month The month of the date in String format
   * @return The transaction date value
   * @throws RemoteException
   */
  private Date calculateDate(String month, String day) throws RemoteException {
    // Only day, month and year are set, so the resulting date keeps the current time of day. This
    // matters for the before() comparison against lastTransactionDate.
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.DATE, Integer.valueOf(day));

    // Get the month of this transaction
    int transactionMonth = SantanderMonthEnum.getNumber(month);
    // The month number is compared with lastTransactionMonth, which comes from Calendar.MONTH, and
    // is then passed to cal.set. Both uses only agree if it is zero-based like Calendar.MONTH.
    if (transactionMonth == -1)
      throw new RemoteException(
          I18N.tr("AccountPage.monthOutOfRange"));
    cal.set(Calendar.MONTH, transactionMonth);

    // Get the year for this transaction so that if transaction lists span year
    // changes we get the month transition right
    if (transactionMonth > lastTransactionMonth)
      year--;
    cal.set(Calendar.YEAR, year);
    // This state carries over between calls, so the days must be passed in list order.
    lastTransactionMonth = transactionMonth;
    Date date2 = cal.getTime();
    return date2;
  }

  /**
   * Start with a list element and expand the list until there are no more elements.
   * 
   * @param list the list web element to expand
   * @return The list of all list elements
   */
  private List<WebElement> expandList(WebElement list) {
    List<WebElement> buttons =
        driver.findElements(By.className("momentsOverview__loadMoreBtn___2gLGP"));
    WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(2));
    // Keep clicking "load more" until no button is left. If the button is not visible within 2
    // seconds, the elements loaded so far are used.
    while (!buttons.isEmpty()) {
      // Click button
      WebElement button = buttons.get(0);
      WebUtilsSelenium.scrollTo(driver, button, false);
      SantanderWebSite.waitForLoadingOverlay(driver);

      try {
        wait.until(ExpectedConditions.visibilityOf(button));
      } catch (TimeoutException e) {
        Logger.debug(
            String.format("Weiter-Button nicht sichtbar. Fehler: %1$s", e.getLocalizedMessage()));
        break;
      }

      button.click();
      SantanderWebSite.waitForLoadingOverlay(driver);

      // Get button for expand
      buttons =
          list.findElements(By.className("momentsOverview__loadMoreBtn___2gLGP"));
    }

    // Each li is one day, containing that day's transactions.
    return list.findElements(By.tagName("li"));
  }

  /**
   * Get the populated model objects from the elements read from the web site. <br>
   * A transaction list contains list elements for each date. For each date there is then
   * one element for each individual transaction.
   * 
   * @param transactionList     the individual transaction web elements
   * @param lastTransactionDate transactions before this date are not read
   * @return A list of transaction information
   * @throws RemoteException
   */
  private List<Umsatz> getTransactionsFromPairList(
      List<Pair<Date, WebElement>> transactionList, Date lastTransactionDate)
      throws RemoteException {
    List<Umsatz> transactions = new ArrayList<>();
    year = Calendar.getInstance().get(Calendar.YEAR);
    lastTransactionMonth = Calendar.getInstance().get(Calendar.MONTH);

    Utils.waitIgnoreThreadInterrupts(1000);
    // Get details for each transaction
    for (Pair<Date, WebElement> listElement : transactionList) {
      Umsatz transaction;
      if (isCreditCard)
        transaction = getPreBookedDetails(listElement);
      else
        transaction = getGiroTransactionDetails(listElement);

      // The list is newest first, so the first older transaction ends the loop and nothing after
      // it is clicked or read. Its details have already been loaded, but it is not returned.
      if (transaction.getDatum().before(lastTransactionDate))
        break;

      transactions.add(transaction);
    }

    return transactions;
  }

  /**
   * Open the account and show the transaction list page.
   * 
   * @param ktoIdentifier The IBAN of an online account or the card number of a credit card
   * @throws WebSiteException
   */
  private void openPage(String ktoIdentifier) throws WebSiteException {
    try {
      String callUrl = baseUrl + "/global-position";
      driver.get(callUrl);
      SantanderWebSite.waitForLoadingOverlay(driver);

      // Waits up to 60 seconds for the overview to render before searching for spans.
      WebDriverWait wait60Sec = new WebDriverWait(driver, Duration.ofSeconds(60));
      wait60Sec.until(ExpectedConditions
          .presenceOfElementLocated(By.className("globalPosition__fixedContainer___EM8Do")));

      Logger.debug(driver.getPageSource());
      // %S prints the identifier in upper case.
      Logger.debug(String.format("Search for account id: %S", ktoIdentifier));
      List<WebElement> spans = driver.findElements(By.tagName("span"));
      WebElement accountLink = null;

      for (WebElement webElement : spans) {
        String text = webElement.getText().trim();
        // Spaces are removed and the comparison ignores case, so a grouped IBAN such as "DE12 3456
        // ..." matches the unspaced identifier. The first matching span is used.
        text = text.replaceAll(" ", ""); 
        Logger.debug("Span: " + text);
        if (ktoIdentifier.equalsIgnoreCase(text)) {
          accountLink = webElement;
          break;
        }
      }

      // Without a matching span, construction fails with ACCOUNT_NOT_FOUND.
      if (accountLink == null)
        throw new WebSiteException(
            I18N.tr("AccountPage.accountNotFound", ktoIdentifier),
            WebSiteExceptionTypes.ACCOUNT_NOT_FOUND);
      SantanderWebSite.waitForLoadingOverlay(driver);
      accountLink.click();

      // Wait for the transactions detail button to be visible
      wait60Sec.until(ExpectedConditions.visibilityOfElementLocated(
          By.className("movementsHeader__detailsButton___3I8RQ")));
    } catch (ElementNotFoundException | ElementNotVisibleException e) {
      throw new WebSiteException(
          I18N.tr("AccountPage.elementNotFound"),
          WebSiteExceptionTypes.OPERATION_NOT_SUPPORTED, e);
    }
  }

}
