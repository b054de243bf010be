/*
 * Collects the document list of a credit card's online post box. The list is kept in one shared
 * instance per card number, and the login page clears that instance. Building an instance opens
 * the documents page and selects the card in the drop-down. It keeps only rows titled as credit
 * card statements in accountSheetDocuments. It then switches to the correspondence and contract
 * tabs, if present, and appends all of their rows to otherDocuments. Each entry pairs the parsed
 * document date with the raw inner HTML of the link cell.
 */
package de.bravenor.mahoe.banks.targobank.web.webpages;

import de.bravenor.mahoe.banks.targobank.web.TargoBankWebAccountInformation;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.utils.WebUtilsSelenium;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.bravenor.mahoe.web.webpages.AbstractPostBoxPage;
import de.bravenor.mahoe.web.webpages.PostBoxPage;
import de.willuhn.logging.Logger;

import java.text.ParseException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public final class TargoBankPostBoxPage extends AbstractPostBoxPage<TargoBankWebAccountInformation, String> implements PostBoxPage<String> {

    /**
     * Holds the last page built by getInstance(). It stays valid until a different card number is
     * requested or cleanInstance() runs.
     */
    private static TargoBankPostBoxPage instance;

    /**
     * Verwirft die zwischengespeicherte Instanz.
     */
    public static void cleanInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Singleton; bei einer anderen Kartennummer wird eine neue Instanz erzeugt.
     *
     * @return instance
     */
    public synchronized static TargoBankPostBoxPage getInstance(WebDriver driver, TargoBankWebAccountInformation accountInfo) throws WebSiteException {
        if (instance == null) {
            instance = new TargoBankPostBoxPage(driver, accountInfo);
        } else if (!accountInfo.getCardNumber().equals(instance.accountInfo.getCardNumber())) {
            instance = new TargoBankPostBoxPage(driver, accountInfo);
        }
        return instance;
    }

    /**
     * The order matters. openPage() must navigate first, loadDocuments() reads the statement table
     * for the selected card, and the two tab loaders replace that table before reading it again.
     * All four loaders read the same table id.
     */
    private TargoBankPostBoxPage(WebDriver driver, TargoBankWebAccountInformation accountInfo) throws WebSiteException {
        super(driver, accountInfo);
        this.accountSheetDocuments = new ArrayList<>();
        this.otherDocuments = new ArrayList<>();
        this.accountSheetsPosition = 0;
        this.documentsPosition = 0;
        this.openPage();
        this.loadDocuments();
        this.loadAdditioanCorrespondents();
        this.loadContractFiles();
    }

    /**
     * Clicking the tab replaces the shared document table. The wait for the section title keeps
     * the old table from being read again.
     */
    private void loadAdditioanCorrespondents()  throws WebSiteException {
        List<WebElement> links = driver.findElements(By.id("C:F2_1.T2:N"));
        // If no such link exists or the text does not match, no table is read.
        if (!links.isEmpty() && links.get(0).getText().contains("Korrespondenz")) {
            links.get(0).click();
            // bis der Titel aktualisiert ist
            WebDriverWait waitLoading = new WebDriverWait(driver, Duration.ofSeconds(20));
            waitLoading.until(ExpectedConditions.textToBePresentInElementLocated(By.id("C:S1:F8:T:title"), "Korrespondenz"));

            // null keeps every row of this tab.
            this.loadDocumentsFromTable(this.otherDocuments, null);
        }
    }

    /**
     * Works like the correspondence loader but for the contract documents tab. Its rows are
     * appended to the same otherDocuments list.
     */
    private void loadContractFiles() throws WebSiteException {
        List<WebElement> links = driver.findElements(By.id("C:F2_2.T2:N"));
        if (!links.isEmpty() && links.get(0).getText().contains("Vertragsunterlagen")) {
            links.get(0).click();
            // bis der Titel aktualisiert ist
            WebDriverWait waitLoading = new WebDriverWait(driver, Duration.ofSeconds(20));
            waitLoading.until(ExpectedConditions.textToBePresentInElementLocated(By.id("C:S1:F8:T:title"), "Vertragsunterlagen"));
            this.loadDocumentsFromTable(this.otherDocuments, null);
        }
    }

    private void loadDocuments() throws WebSiteException {
        // Suche aktualisieren
        String number = accountInfo.getCardNumber().replace(" ", "");
        boolean found = false;
        WebElement documentFor = driver.findElement(By.id("C:S1:F2_0.dropDownCritSec:DataEntry"));
        List<WebElement> options = documentFor.findElements(By.tagName("option"));
        for (WebElement option : options) {
            Logger.debug(String.format("DocumentFor: %s (CardNumber: %s)", option.getText(), number));
            if (option.getText().endsWith(number)) {
                option.click();
                found = true;
                break;
            }
        }
        // If no option matches the card, no search runs and accountSheetDocuments stays empty.
        if (found) {
            WebElement search = driver.findElement(By.id("C:S1:R4:link"));
            search.click();
            // bis die gewünschte Tabelle da ist.
            WebDriverWait waitLoading = new WebDriverWait(driver, Duration.ofSeconds(20));
            // The search reloads the table asynchronously. Waiting until the loading image
            // disappears keeps the previous table from being read.
            waitLoading.until(ExpectedConditions.invisibilityOfElementLocated(By.xpath("//img[@src='https://cdnii.e-i.com/INGR/sd/targobank_de_2019/0.80.12/de/images/std/load_ajax.gif']")));

            String pageSource = driver.getPageSource();
            Logger.debug(pageSource);

            // Only rows whose link text names a credit card statement are kept as account sheets;
            // other rows are logged and skipped.
            this.loadDocumentsFromTable(this.accountSheetDocuments, "Ihre Kreditkartenabrechnung");
        }
    }

    /**
     * With requiredLinkText null every row is kept. Otherwise only rows whose link text contains
     * requiredLinkText are kept.
     */
    private void loadDocumentsFromTable(List<Pair<Date, String>> list, String requiredLinkText) throws WebSiteException {
        // Tabelle gucken
        WebElement table = driver.findElement(By.id("C:S1:panelListeDocs.listeDocs:T"));
        WebElement tbBody = table.findElement(By.tagName("tbody"));
        List<WebElement> rows = tbBody.findElements(By.tagName("tr"));

        for (WebElement row : rows) {
            // Each row is scrolled into view before its cells are read.
            WebUtilsSelenium.scrollTo(driver, row);
            Logger.debug(String.format("Row: %s", row.getText()));
            String dateTxt =  row.findElement(By.xpath("td[2]")).getText();
            Logger.debug(String.format("Date: %s", dateTxt));
            Date date;
            try {
                date = Utils.convertTextToDate(dateTxt, "dd.MM.yyyy");
            } catch (ParseException e) {
                throw new WebSiteException("Fehler beim Parsen des Datums",
                        WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
            }
            WebElement link = row.findElement(By.xpath("td[3]"));
            // innerHTML is stored rather than the visible text, so the link markup stays in the
            // stored string.
            String txtLink = link.getAttribute("innerHTML");

            // Nur Dokumente mit dem Suchtext übernehmen
            if (requiredLinkText != null) {
                if (!link.getText().contains(requiredLinkText)) {
                    Logger.info(String.format("Etwas anders als eine Kredikartenabrechnung wurde gefunden\n%s", link.getText()));
                    continue;
                }
            }


            Pair<Date, String> document = Pair.of(date, txtLink);
            list.add(document);
        }

    }
    /**
     * A missing link to the other documents area is only logged. Construction continues with
     * whatever page is shown.
     */
    private void openPage() {
        driver.get("https://www.targobank.de//de/banque/documentinternet.html");

        try {
            WebElement otherDocuments = driver.findElement(By.id("C:R2:N"));
            otherDocuments.click();
        } catch (NoSuchElementException e) {
            Logger.error("Other documents link not found.", e);
        }
    }

}
