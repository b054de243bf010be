/*
 * Uses a Selenium driver to read a bank's online document postbox into two inherited lists of
 * (date, link HTML) pairs: card statements and other documents. The constructor opens the postbox
 * page, selects the account's card, collects statements from the result table, then follows the
 * correspondence and contract links to collect further documents. One instance is cached
 * statically per card number, so repeated lookups for the same card reuse the lists already
 * loaded.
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

public final class TargoBankPostBoxPage extends AbstractPostBoxPage<TargoBankWebAccountInformation, String> implements PostBoxPage<String>
{
    /**
     * Shared cache, replaced whenever a different card number is requested.
     */
    private static TargoBankPostBoxPage instance;

    /**
     * Loescht die abgespeicherte Instanz dieses Postfachs.
     */
    public static void cleanInstance()
    {
        // Once cleared, the next getInstance call builds a new page and reloads everything through
        // the driver.
        if (instance != null)
            instance = null;
    }

    /**
     * Card numbers are compared as raw strings, so "1234 5678" and "12345678" count as different
     * cards and force a reload. A cached instance for the same card is returned without touching
     * the driver.
     */
    public static synchronized TargoBankPostBoxPage getInstance(WebDriver driver, TargoBankWebAccountInformation accountInfo) throws WebSiteException
    {
        if (instance == null)
        {
            instance = new TargoBankPostBoxPage(driver, accountInfo);
        }
        else if (!accountInfo.getCardNumber().equals(instance.accountInfo.getCardNumber()))
        {
            instance = new TargoBankPostBoxPage(driver, accountInfo);
        }

        return instance;
    }

    private TargoBankPostBoxPage(WebDriver driver, TargoBankWebAccountInformation accountInfo) throws WebSiteException
    {
        super(driver, accountInfo);
        // Lists start empty and both read positions start at 0.
        this.accountSheetDocuments = new ArrayList<>();
        this.otherDocuments = new ArrayList<>();
        this.accountSheetsPosition = 0;
        this.documentsPosition = 0;

        // The order matters: the statement search needs the dropdown on the freshly opened page,
        // and the two later loaders navigate away and replace the document table.
        openPage();
        loadDocuments();
        loadAdditioanCorrespondents();
        loadContractFiles();
    }

    private void loadAdditioanCorrespondents() throws WebSiteException
    {
        // findElements returns an empty list when the link is absent, so a missing correspondence
        // section is skipped without error.
        List<WebElement> links = this.driver.findElements(By.id("C:F2_1.T3:li"));

        if (links.size() > 0)
        {
            Logger.debug(links.get(0).getText());

            links.get(0).click();

            WebDriverWait waitLoading = new WebDriverWait(this.driver, Duration.ofSeconds(20));
            // Waits up to 20 seconds; if the title never appears, Selenium throws its unchecked
            // timeout exception.
            waitLoading.until(ExpectedConditions.textToBePresentInElementLocated(By.id("C:S1:F11:T:title"), "Korrespondenz"));

            // A null filter keeps every row in the table.
            loadDocumentsFromTable(this.otherDocuments, null);
        }
    }

    private void loadContractFiles() throws WebSiteException
    {
        List<WebElement> links = this.driver.findElements(By.id("C:F2_2.T3:N"));
        // The link must exist and also carry the expected label before it is followed.
        if (links.size() > 0 && links.get(0).getText().contains("Vertragsunterlagen"))
        {
            links.get(0).click();

            WebDriverWait waitLoading = new WebDriverWait(this.driver, Duration.ofSeconds(20));
            waitLoading.until(ExpectedConditions.textToBePresentInElementLocated(By.id("C:S1:F11:T:title"), "Vertragsunterlagen"));

            loadDocumentsFromTable(this.otherDocuments, null);
        }
    }

    private void loadDocuments() throws WebSiteException
    {
        // Spaces are stripped so that, for a card "1234 5678", an option ending in "12345678"
        // matches; the first matching option is selected.
        final String number = this.accountInfo.getCardNumber().replace(" ", "");
        boolean found = false;
        WebElement documentFor = this.driver.findElement(By.id("C:S1:F2_0.dropDownCritSec:DataEntry"));
        List<WebElement> options = documentFor.findElements(By.tagName("option"));
        for (WebElement option : options)
        {
            Logger.debug(String.format("DocumentFor: %s (CardNumber: %s)", option.getText(), number));
            if (option.getText().endsWith(number))
            {
                option.click();
                found = true;
                break;
            }

        }

        // If no option matches, no search runs and the statement list stays empty.
        if (found)
        {
            WebElement search = this.driver.findElement(By.id("C:S1:R4:link"));

            search.click();

            WebDriverWait waitLoading = new WebDriverWait(this.driver, Duration.ofSeconds(20));
            // Results are treated as loaded once the loading image is no longer visible.
            waitLoading.until(ExpectedConditions.invisibilityOfElementLocated(By.xpath("//img[@src='https://cdnii.e-i.com/INGR/sd/targobank_de_2019/0.80.12/de/images/std/load_ajax.gif']")));

            String pageSource = this.driver.getPageSource();
            Logger.debug(pageSource);

            // Only rows whose link text contains the statement phrase are kept.
            loadDocumentsFromTable(this.accountSheetDocuments, "Ihre Kreditkartenabrechnung");
        }
    }

    private void loadDocumentsFromTable(List<Pair<Date, String>> list, String requiredLinkText) throws WebSiteException
    {
        // Throws NoSuchElementException if the document table is not on the current page.
        WebElement table = this.driver.findElement(By.id("C:S1:panelListeDocs.listeDocs:T"));

        WebElement tbBody = table.findElement(By.tagName("tbody"));

        List<WebElement> rows = tbBody.findElements(By.tagName("tr"));

        for (WebElement row : rows)
        {
            // Each row is scrolled into view before its cells are read.
            WebUtilsSelenium.scrollTo(this.driver, row);
            Logger.debug(String.format("Row: %s", row.getText()));

            // The second cell holds the date in dd.MM.yyyy form.
            String dateTxt = row.findElement(By.xpath("td[2]")).getText();
            Logger.debug(String.format("Date: %s", dateTxt));
            Date date;
            try
            {
                date = Utils.convertTextToDate(dateTxt, "dd.MM.yyyy");
            } catch (ParseException e)
            {
                // One unparsable date aborts the whole load; rows added before it stay in the
                // list.
                throw new WebSiteException("Fehler beim Parsen des Datums", WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
            }

            WebElement link = row.findElement(By.xpath("td[3]"));
            // The raw inner HTML is stored rather than the visible text, so the pair keeps the
            // link markup.
            String txtLink = link.getAttribute("innerHTML");

            // Accepts every row when requiredLinkText is null. Otherwise only rows whose third-cell text
            // contains requiredLinkText are kept, and the rest are just logged.
            if (requiredLinkText != null && ((requiredLinkText != null) && (link.getText().contains(requiredLinkText))) || requiredLinkText == null)
            {
                Pair<Date, String> document = Pair.of(date, txtLink);
                list.add(document);
            } else
            {
                // Rejected rows are only logged and are not added anywhere.
                Logger.info(String.format("Etwas anders als eine Kredikartenabrechnung wurde gefunden\n%s", link.getText()));
            }
        }
    }

    private void openPage()
    {
        this.driver.get("https://www.targobank.de//de/banque/documentinternet.html");
        try
        {
            WebElement otherDocuments = this.driver.findElement(By.id("C:R2:N"));
            otherDocuments.click();
        } catch (NoSuchElementException e)
        {
            // A missing link is only logged; loading continues, and the dropdown lookup that
            // follows throws if the expected page did not open.
            Logger.error("Other documents link not found.", e);
        }
    }
}
