/*
 * Reads account figures from the Santander online-banking transactions view once the superclass
 * constructor has loaded it, and keeps them in fields for the DetailsPage getters. The balance is
 * read for every account. For credit cards the constructor also reads the available amount. It
 * then opens the details panel, parses the panel's label/value text into a map and closes the
 * panel again, in that order. Each getter throws a WebSiteException of type
 * READ_ACCOUNT_DETAILS_FAILED when its field is still null. A value that was absent or unparseable
 * therefore surfaces only when it is requested.
 */
package de.bravenor.mahoe.banks.santander.webpages;

import com.gargoylesoftware.htmlunit.ElementNotFoundException;

import de.bravenor.mahoe.banks.santander.web.SantanderWebAccountInformation;
import de.bravenor.mahoe.banks.santander.web.SantanderWebSite;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.bravenor.mahoe.web.webpages.DetailsPage;
import de.willuhn.logging.Logger;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class SantanderDetailsPage extends SantanderTransactionsPage implements DetailsPage {
  /**
   * Message key shared by the three date-parse error logs; the raw text and the label are passed
   * as its arguments.
   */
  private static final String I18N_ERROR_PARSING_DATE = "DetailsPage.errorParsingDate";

  /**
   * Set only during construction; null means the value was not found or not parsed, and the
   * matching getter turns that into an exception.
   */
  private BigDecimal saldo;
  private BigDecimal creditLimit;
  private LocalDate lastTransaction;
  private LocalDate nextSubtraction;
  private LocalDate nextBill;
  private BigDecimal availableAmount;
  private String productDescription;

  public SantanderDetailsPage(final WebDriver driver, final String baseUrl, final SantanderWebAccountInformation accountInfo)
      throws WebSiteException {
    // The superclass constructor runs first and provides the page state and the inherited
    // isCreditCard flag used below.
    super(driver, baseUrl, accountInfo);

    // Saldo lesen
    setSaldo();

    // Kreditkartendetails lesen
    if (isCreditCard) {
      // Verfügbarer Betrag
      setAvailable();

      // Details auslesen
      openDetails();
      // setDetails reads text that is only present while the panel opened by openDetails is shown;
      // closeDetails then returns to the logged-in view.
      setDetails();
      closeDetails();
    }
  }

  /*
   * @see de.bravenor.mahoe.web.webpages.DetailsPage#getAvailableAmount()
   */
  @Override
  public BigDecimal getAvailableAmount() throws WebSiteException {
    // For accounts that are not credit cards this field is never set, so this getter always throws
    // for them.
    if (availableAmount == null)
      throw new WebSiteException(I18N.tr("DetailsPage.availableAmountNotFound"), WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);

    return availableAmount;
  }

  /*
   * @see de.bravenor.mahoe.web.webpages.DetailsPage#getCreditLimit()
   */
  @Override
  public BigDecimal getCreditLimit() throws WebSiteException {
    if (creditLimit == null)
      throw new WebSiteException(I18N.tr("DetailsPage.limitNotFound"), WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);

    return creditLimit;
  }

  /*
   * @see de.bravenor.mahoe.web.webpages.DetailsPage#getLastTransaction()
   */
  @Override
  public LocalDate getLastTransaction() throws WebSiteException {
    if (lastTransaction == null)
      throw new WebSiteException(I18N.tr("DetailsPage.lastTransactionDateNotFound"), WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);

    return lastTransaction;
  }

  /*
   * @see de.bravenor.mahoe.web.webpages.DetailsPage#getNextBill()
   */
  @Override
  public LocalDate getNextBill() throws WebSiteException {
    if (nextBill == null)
      throw new WebSiteException(I18N.tr("DetailsPage.nextBillDateNotFound"), WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);

    return nextBill;
  }

  /*
   * @see de.bravenor.mahoe.web.webpages.DetailsPage#getNextSubtraction()
   */
  @Override
  public LocalDate getNextSubtraction() throws WebSiteException {
    if (nextSubtraction == null)
      throw new WebSiteException(I18N.tr("DetailsPage.nextSubstractionNotFound"), WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);

    return nextSubtraction;
  }

  /*
   * @see de.bravenor.mahoe.web.webpages.DetailsPage#getProductDescription()
   */
  @Override
  public String getProductDescription() throws WebSiteException {
    if (productDescription == null)
      throw new WebSiteException(I18N.tr("DetailsPage.descriptionNotFound"), WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);

    return productDescription;
  }

  /*
   * @see de.bravenor.mahoe.web.webpages.DetailsPage#getSaldo()
   */
  @Override
  public BigDecimal getSaldo() throws WebSiteException {
    if (saldo == null)
      throw new WebSiteException(I18N.tr("DetailsPage.saldoNotFound"), WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);

    return saldo;
  }

  private void closeDetails() {
    // Warten bis keine Loading-Overlay mehr aktiv ist
    SantanderWebSite.waitForLoadingOverlay(this.driver);

    // close button
    final WebDriverWait wait = new WebDriverWait(this.driver, Duration.ofSeconds(10));
    try {
      final WebElement closeBtn = this.driver.findElement(By.className("accountDetail__btnClose___1bmVr"));
      closeBtn.click();

      // The logout button becoming visible again confirms the panel is gone; if that takes over 10
      // seconds the wait throws a TimeoutException, which this catch does not cover.
      wait.until(ExpectedConditions.visibilityOfElementLocated(By.className("loggedInHeader__logoutButton___1sduq")));
    } catch (final ElementNotFoundException e) {
      // A missing close button is only logged, so construction still completes with the values
      // already read.
      Logger.error(I18N.tr("DetailsPage.closeBtnNotFound"), e);
    }
  }

  private void openDetails() {
    // Warten bis keine Loading-Overlay mehr aktiv ist
    SantanderWebSite.waitForLoadingOverlay(this.driver);

    final WebDriverWait wait = new WebDriverWait(this.driver, Duration.ofSeconds(10));
    final WebElement detailsBtn = this.driver.findElement(By.className("movementsHeader__detailsButton___3I8RQ"));
    // Waits up to 10 seconds until the button is both visible and clickable before clicking it.
    wait.until(ExpectedConditions.and(ExpectedConditions.visibilityOf(detailsBtn), ExpectedConditions.elementToBeClickable(detailsBtn)));

    // Klicken
    detailsBtn.click();

    // The click triggers a load, so the overlay must clear before waiting for the details title,
    // whose visibility marks the panel as ready for setDetails.
    SantanderWebSite.waitForLoadingOverlay(this.driver);

    wait.until(ExpectedConditions.visibilityOfElementLocated(By.className("accountDetail__accountDetailsTitle___LBAi4")));
  }

  private void setAvailable() {
    final WebElement amountElement = this.driver.findElement(By.className("cardsList__showDk___26bSQ"));
    // The text keeps only the part from index 20 up to the last two characters, which must be the
    // bare number for Utils.convertStringToBigDecimal; a shorter text throws
    // StringIndexOutOfBoundsException.
    String amount = amountElement.getText();
    // Text auf die Zahl kuerzen
    amount = amount.substring(20, amount.length() - 2);
    // Verfuegbarer Betrag ist eine Zahl ...
    this.availableAmount = Utils.convertStringToBigDecimal(amount);
  }

  private void setDetails() {
    // Dates are expected as two-digit day, two-digit month and four-digit year separated by dots.
    final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMAN);

    final Map<String, String> detailsMap = new ConcurrentHashMap<>();
    final WebElement detailsList = this.driver.findElement(By.className("accountDetail__listContainer___1r3NZ"));
    final String details = detailsList.getText();
    Logger.debug("Details: " + details);
    // getText gives labels and values on alternating lines, so each even index is a label and the
    // next line is its value; lines L0, V0, L1, V1 become L0→V0 and L1→V1.
    final String[] detailsAry = details.split("\n");
    for (int i = 0; i < detailsAry.length; i += 2) {
      detailsMap.put(detailsAry[i], detailsAry[i + 1]);
    }
    // Dispokredit
    String detailText = detailsMap.get("Dispokredit:");
    if (detailText != null) {
      // Like setSaldo, drops the final two characters after the amount before conversion.
      detailText = detailText.substring(0, detailText.length() - 2);
      this.creditLimit = Utils.convertStringToBigDecimal(detailText);
    }
    // Letzte Buchung
    detailText = detailsMap.get("Letzte Buchung");
    // A missing label leaves its field null; a value in another format is logged and also leaves
    // the field null instead of failing construction.
    if (detailText != null) {
      try {
        this.lastTransaction = LocalDate.parse(detailText, formatter);
      } catch (final DateTimeParseException e) {
        Logger.error(I18N.tr(I18N_ERROR_PARSING_DATE, detailText, "Letzte Buchung"), e);
      }
    }
    // nächste Lastschriftfaelligkeit
    detailText = detailsMap.get("F\u00e4lligkeit n\u00e4chste Lastschrift");
    if (detailText != null) {
      try {
        this.nextSubtraction = LocalDate.parse(detailText, formatter);
      } catch (final DateTimeParseException e) {
        Logger.error(I18N.tr(I18N_ERROR_PARSING_DATE, detailText, "F\u00e4lligkeit n\u00e4chste Lastschrift"), e);
      }
    }
    // nächste Kreditkartenabrechnung
    detailText = detailsMap.get("N\u00e4chste Kreditkartenabrechnung");
    if (detailText != null) {
      try {
        this.nextBill = LocalDate.parse(detailText, formatter);
      } catch (final DateTimeParseException e) {
        Logger.error(I18N.tr(I18N_ERROR_PARSING_DATE, detailText, "N\u00e4chste Kreditkartenabrechnung"), e);
      }
    }
    // Produktbezeichnung
    detailText = detailsMap.get("Santander Produktbezeichnung:");
    if (detailText != null) {
      this.productDescription = detailText;
    }
  }

  private void setSaldo() {
    // Same trimming as setAvailable but without a prefix: only the last two characters are cut
    // off.
    final WebElement amountElement = this.driver.findElement(By.className("movementsHeader__amount___3mn8V"));
    String amount = amountElement.getText();
    // Text auf die Zahl kuerzen
    amount = amount.substring(0, amount.length() - 2);
    // Saldo ist eine Zahl ...
    this.saldo = Utils.convertStringToBigDecimal(amount);
  }
}
