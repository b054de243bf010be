/*
 * Opens the detail view of one credit card account on the bank's website with Selenium. It loads
 * the account overview and scans the rows of every table under the overview container. It clicks
 * the first cell whose text ends with the masked card number from the account information. It then
 * checks the page title to confirm the card overview opened. Subclasses call open() before they
 * read from the page.
 */
package de.bravenor.mahoe.banks.targobank.web.webpages;

import de.bravenor.mahoe.banks.targobank.web.TargoBankWebAccountInformation;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.bravenor.mahoe.web.webpages.AbstractAccountPage;
import de.willuhn.logging.Logger;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;

public class TargoBankAccountPage extends AbstractAccountPage<TargoBankWebAccountInformation> {

    public TargoBankAccountPage(WebDriver driver, TargoBankWebAccountInformation accountInfo) {
        super(driver, accountInfo);
    }


    @Override
    public void open() throws WebSiteException {
        driver.get("https://www.targobank.de/de/banque/comptes-et-contrats.html");
        // A missing overview container raises Selenium's unchecked WebDriverException, which
        // carries no WebSiteExceptionTypes value, unlike the other failures in this method.
        if (!elementExist(By.id("I0:A:al"))) {
            throw new WebDriverException("Kontenübersicht konnte nicht geöffnet werden.");
        }

        WebElement link = null;

        // Zeile mit der passenden Kartennummer suchen
        WebElement tableDiv = driver.findElement(By.id("I0:A:al"));
        List<WebElement> tables = tableDiv.findElements(By.tagName("table"));
        for (WebElement table : tables) {
            WebElement tableBody = table.findElement(By.tagName("tbody"));
            List<WebElement> rows = tableBody.findElements(By.tagName("tr"));
            for (WebElement row : rows) {
                Logger.debug(row.toString());
                if (elementExist(By.tagName("td"))) {
                    List<WebElement> cells = row.findElements(By.tagName("td"));
                    if (cells.isEmpty()) {
                        continue;
                    }
                    // Only the first cell of a row is tested against the card number.
                    if (isAccount(cells.get(0))) {
                        link = cells.get(0);
                        // break leaves only the row loop, so the outer loop still scans later
                        // tables, and a match there replaces the link found earlier.
                        break;
                    }
                }
            }
        }
        if (link == null) {
            throw new WebSiteException("KreditkartenKonto nicht gefunden", WebSiteExceptionTypes.ACCOUNT_NOT_FOUND);
        }
        link.click();

        // The title text is only read after the click; a missing title element fails with
        // Selenium's NoSuchElementException instead of a WebSiteException.
        WebElement check = driver.findElement(By.id("F2:T:ttlBlockRoot"));
        Logger.debug(check.getText());
        if (!check.getText().contains("Kreditkartenübersicht")) {
            throw new WebSiteException("Fehler beim öffnen der Kreditkartenübersicht", WebSiteExceptionTypes.WEBSITE_NOT_REACHABLE);
        }
    }


    /**
     * Compares the trimmed cell text against the masked card number, using a suffix match so any
     * leading label in the cell is ignored. Text shorter than four characters cannot match.
     */
    private boolean isAccount(WebElement cell) {
        String cellText = cell.getText().trim();
        Logger.debug("Zelle1: " + cellText);
        if (cellText.length() < 4) {
            return false;
        }
        String maskNumber = Utils.maskCardNummer(accountInfo.getCardNumber());
        // If the fourth-last character is X, the page shows only the last three digits. Example:
        // for a 16-character masked value ending in 5678, substring(13, 16) gives 678, so the text
        // searched for is thirteen X followed by 678. This branch needs the masked value to be at
        // least 16 characters long.
        if (cellText.charAt(cellText.length() - 4) == 'X') {
            // Nummer ist auf der Seite bis auf die letzten Stellen maskiert
            maskNumber = "XXXXXXXXXXXXX" + maskNumber.substring(13, 16);
        }
        Logger.debug(maskNumber);
        return cellText.endsWith(maskNumber);
    }
}
