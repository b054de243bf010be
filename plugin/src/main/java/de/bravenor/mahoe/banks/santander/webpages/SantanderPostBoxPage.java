package de.bravenor.mahoe.banks.santander.webpages;

import com.gargoylesoftware.htmlunit.ElementNotFoundException;

import de.bravenor.mahoe.banks.santander.web.SantanderMonthEnum;
import de.bravenor.mahoe.banks.santander.web.SantanderWebAccountInformation;
import de.bravenor.mahoe.banks.santander.web.SantanderWebSite;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.bravenor.mahoe.web.webpages.AbstractPostBoxPage;
import de.bravenor.mahoe.web.webpages.PostBoxPage;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.openqa.selenium.By;
import org.openqa.selenium.ElementNotVisibleException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Reads the whole post box in the constructor. Card statements matching this card or IBAN go to
 * accountSheetDocuments, and all other documents go to otherDocuments.
 */
public class SantanderPostBoxPage extends AbstractPostBoxPage<SantanderWebAccountInformation, WebElement>
    implements PostBoxPage<WebElement> {

  private static final String POST_BOX_URL_SUFFIX = "/postbox";
  protected final KontoType ktoType;

  private final String baseUrl;

  // Members
  private int year;
  private int lastDocumentMonth;
  private int lastDocumentDay;

  public SantanderPostBoxPage(final WebDriver driver, final SantanderWebAccountInformation accountInfo)
      throws WebSiteException, RemoteException {
    super(driver, accountInfo);

    final String ktoCardNumber;
    Identifier identifier;

    // baseUrl bis "#"
    baseUrl = driver.getCurrentUrl().substring(0, driver.getCurrentUrl().indexOf('#') + 1);
    // ID der Kreditkarte erforderlich
    ktoType = KontoType.find(accountInfo.getKonto().getAccountType());
    if (KontoType.KREDITKARTE.equals(ktoType)) {
      // Card accounts match by the "Kartennummer" meta value, which is empty if not set. Other
      // accounts match by IBAN.
      ktoCardNumber = accountInfo.getKonto().getMeta("Kartennummer", "");
      identifier = Identifier.KREDITKARTE;
    } else {
      ktoCardNumber = accountInfo.getKonto().getIban();
      identifier = Identifier.KONTO;
    }

    // The post box must be open before loadDocuments reads its elements.
    openPostBox();
    loadDocuments(ktoCardNumber, identifier);
  }

  /**
   * Keine Aktion erforderlich.
   */
  @Override
  public void resetAccountSheetReadPosition() {
  }

  /**
   * Keine Aktion erforderlich.
   */
  @Override
  public void resetDocumentsReadPosition() {

  }

  /**
   * Ermittelt aus Monat und Tag das Datum. Das Jahr wird anhand der
   * absteigenden Reihenfolge der Dokumente bestimmt.
   * @param month Monatsname
   * @param day Tag im Monat
   * @return das ermittelte Datum
   * @throws RemoteException wenn der Monat unbekannt ist
   */
  private Date calculateDate(final String month, final String day) throws RemoteException {
    // Infers the year from the newest-first order. A date on or after the previous one must belong
    // to an earlier year, so year is decremented. Example: previous 15 February, next 20 December,
    // so 20 December falls in the year before. The month number is compared with Calendar.MONTH
    // values, so both must use the same numbering.
    final Calendar cal = Calendar.getInstance();

    // Tag setzen
    final int transactionDay = Integer.parseInt(day);
    cal.set(Calendar.DAY_OF_MONTH, transactionDay);

    // Monat setzen
    final int transactionMonth = SantanderMonthEnum.getNumber(month);
    if (transactionMonth == -1)
      throw new RemoteException(I18N.tr("PostBoxPage.monthOutOfRange"));

    cal.set(Calendar.MONTH, transactionMonth);

    // Jahr setzen
    if (transactionMonth > this.lastDocumentMonth
        || (transactionMonth == this.lastDocumentMonth
        && transactionDay >= this.lastDocumentDay)) {
      this.year--;
    }
    cal.set(Calendar.YEAR, this.year);

    // Rückgabewert
    this.lastDocumentMonth = transactionMonth;
    this.lastDocumentDay = transactionDay;
    return cal.getTime();
  }

  /**
   * Ermittelt den Dokumenttyp und speichert das Dokument entsprechend ab.
   * @param date Datum des Dokuments
   * @param itemBox Element des Dokuments
   * @param ktoCardNumber Kartennummer oder IBAN
   * @param identifier Typ des Dokuments (Konto oder Karte)
   */
  private void loadBoxItem(final Date date, final WebElement itemBox, final String ktoCardNumber, final Identifier identifier) {
    // Typ ermitteln
    final String[] parts = itemBox.getText().split("\n");
    // The first line is the document type and the second the card number or IBAN. A card statement
    // with fewer than two lines throws ArrayIndexOutOfBoundsException.
    if ("Kartenabrechnung".equals(parts[0])) {
      String ktoCard = parts[1];
      if (identifier == Identifier.KREDITKARTE)
        ktoCard = ktoCard.substring(ktoCard.length() - 4, ktoCard.length());
      else
        ktoCard = StringUtils.deleteWhitespace(ktoCard);

      // Kartenabrechnungen koennen auch andere Karten betreffen.
      // Hier nur Dokumente hinzufuegen, deren Nummer zur Karte bzw. IBAN passt.
      if (ktoCardNumber.endsWith(ktoCard)) {
        Pair<Date, WebElement> document = Pair.of(date, itemBox);
        accountSheetDocuments.add(document);
      }
    } else {
      Pair<Date, WebElement> document = Pair.of(date, itemBox);
      // Other documents are kept without checking which card or IBAN they belong to.
      otherDocuments.add(document);
    }
  }

  /**
   * Lädt alle Dokumente
   * @param ktoCardNumber Entweder Kartennummer oder IBAN
   * @param identifier Typ des Dokuments (Konto oder Karte)
   * @throws RemoteException wenn ein Datum nicht ermittelt werden kann
   */
  private void loadDocuments(final String ktoCardNumber, final Identifier identifier) throws RemoteException {
    // The lists are rebuilt and the read positions reset, so each load starts from scratch.
    accountSheetDocuments = new ArrayList<Pair<Date, WebElement>>();
    otherDocuments = new ArrayList<Pair<Date, WebElement>>();

    // Alle Dokumente nach Datum gruppiert erfassen
    final List<WebElement> docElements = this.driver.findElements(By.className("postboxDateWrapper__wrapper___1kfAU"));
    
    // Leseposition auf Anfang setzen.
    accountSheetsPosition = 0;
    documentsPosition = 0;

    // Aktuelles Jahr
    year = Calendar.getInstance().get(Calendar.YEAR);
    // Startwert fuer den Datumsvergleich: morgen
    lastDocumentMonth = Calendar.getInstance().get(Calendar.MONTH);
    // Starting one day after today keeps a document dated today in the current year. On the 31st
    // this is 32, which is used only for the comparison.
    lastDocumentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1;

    for (final WebElement listElement : docElements) {
      final String elementText = listElement.getText();
      Logger.debug("Dokument als Text: " + elementText);
      final String[] parts = elementText.split("\n");
      // Each date block starts with a month line and a day line. Fewer than two lines throws.
      final Date date = calculateDate(parts[0], parts[1]);

      // Nur die Dokumente innerhalb des Datumsblocks werden verarbeitet.
      final List<WebElement> boxItems = listElement.findElements(By.className("postboxItem__wrapper___1MVii"));
      if (!boxItems.isEmpty()) {
        for(WebElement boxItem: boxItems) {
          loadBoxItem(date, boxItem, ktoCardNumber, identifier);
        }
      }
    }
  }

  /**
   * Öffnet das Postfach.
   * @throws WebSiteException wenn das Postfach nicht geöffnet werden kann
   */
  private void openPostBox() throws WebSiteException {
    try {
      final String callUrl = this.baseUrl + POST_BOX_URL_SUFFIX;
      this.driver.get(callUrl);

      // Waits up to 60 seconds for the post box header.
      final WebDriverWait wait60Sec = new WebDriverWait(this.driver, Duration.ofSeconds(60));
      SantanderWebSite.waitForLoadingOverlay(driver);
      wait60Sec.until(ExpectedConditions.presenceOfElementLocated(By.className("postboxHeader__wrapper___2Z-IH")));
      // Daten zum Testen/Debuggen
      Logger.debug(this.driver.getPageSource());
    } catch (ElementNotFoundException | ElementNotVisibleException | TimeoutException e) {
      Logger.error(I18N.tr("PostBoxPage.errorOpeningPostBox"), e);
      throw new WebSiteException(I18N.tr("PostBoxPage.errorOpeningPostBox"), WebSiteExceptionTypes.PAGE_NOT_FOUND, e);
    }
  }

  /**
   * Identifies whether delivered document is for an account
   * or a credit card.
   */
  private enum Identifier {
    /**
     * In loadBoxItem, KONTO compares the whitespace-free number with the IBAN, and KREDITKARTE
     * compares the last four digits with the card number.
     */
    KONTO("Kontodokumente"),
    KREDITKARTE("Kreditkartendokumente");

    private String value;

    Identifier(final String value) {
      this.value = value;
    }

    public String getValue() {
      return this.value;
    }
  }
}
