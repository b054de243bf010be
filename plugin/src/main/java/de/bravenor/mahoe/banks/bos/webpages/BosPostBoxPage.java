/*
 * Opens the postbox from the navigation form and then its 'Neu' list, all inside the constructor,
 * so the browser must already be on a logged-in page when an instance is created. The postbox page
 * only logs the list text and fills no documents.
 */
package de.bravenor.mahoe.banks.bos.webpages;

import de.bravenor.mahoe.banks.bos.web.BosWebAccountInformation;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.webpages.AbstractPostBoxPage;
import de.willuhn.logging.Logger;

import java.util.ArrayList;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;

public class BosPostBoxPage extends AbstractPostBoxPage<BosWebAccountInformation, String> {

    private static final String NAV_FORM = "navForm";

    public BosPostBoxPage(WebDriver driver, BosWebAccountInformation accountInfo) {
        super(driver, accountInfo);
        // The lists stay empty, so callers find no documents here and read the statements table.
        this.accountSheetDocuments = new ArrayList<>();
        this.otherDocuments = new ArrayList<>();
        // openPostBox must run before loadDocuments, which clicks inside the postbox navigation.
        this.openPostBox();
        this.loadDocuments();
    }

    private void loadDocuments() {

        WebElement navigation = driver.findElement(By.id(NAV_FORM));
        WebElement read = navigation.findElement(By.partialLinkText("Neu"));
        read.click();

        WebElement table = driver.findElement(By.id("contentForm"));
        // The text is logged only when it lacks the phrase 'keine ungelesenen'. Nothing from the
        // page is stored in either list.
        if (!table.getText().contains("keine ungelesenen")) {
            Logger.debug(table.getText());
        }
    }

        private void openPostBox() {
        Logger.debug("Open PostBox");
        // Same two-step check as on the account page: one extra five-second pause, then a
        // WebDriverException if the navigation form is still missing.
        if (!this.elementExist(By.id(NAV_FORM))) {
            Utils.waitIgnoreThreadInterrupts(5000);
            if (!this.elementExist(By.id(NAV_FORM))) {
                // second time wait for 5 seconds
                Utils.waitIgnoreThreadInterrupts(5000);
                throw new WebDriverException("Postbox konnte nicht geöffnet werden.");
            }
        }

        WebElement navigation = driver.findElement(By.id(NAV_FORM));
        WebElement postBoxLink = navigation.findElement(By.partialLinkText("Postbox"));
        postBoxLink.click();
        Logger.debug("PostBox open");
    }
}
