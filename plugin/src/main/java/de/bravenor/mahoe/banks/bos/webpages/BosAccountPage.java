/*
 * Moves a logged-in Selenium session to the account overview and finds the page section that
 * belongs to the configured IBAN. Subclasses call open() first and then openDetails(), because
 * openDetails() reads the contentForm that the overview leaves on screen. Both methods use the
 * driver and accountInfo held by the base class.
 */
package de.bravenor.mahoe.banks.bos.webpages;

import de.bravenor.mahoe.banks.bos.web.BosWebAccountInformation;
import de.bravenor.mahoe.utils.I18N;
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

public class BosAccountPage extends AbstractAccountPage<BosWebAccountInformation> {

    /**
     * The presence of this form is the sign that a logged-in page has finished loading.
     */
    private static final String ID_NAV_FORM = "navForm";

    public BosAccountPage(WebDriver driver, BosWebAccountInformation accountInfo) {
        super(driver, accountInfo);
    }
    
    @Override
    public void open() throws WebSiteException {
        
        // The form is checked twice with one five-second pause between the checks, so a slow page
        // gets about five more seconds. If the form is still missing, a WebDriverException is
        // thrown, not a WebSiteException.
        if (!elementExist(By.id(ID_NAV_FORM))) {
            Utils.waitIgnoreThreadInterrupts(5000);
            if (!elementExist(By.id(ID_NAV_FORM))) {
                // second time wait for 5 seconds
                Utils.waitIgnoreThreadInterrupts(5000);
                throw new WebDriverException(I18N.tr("BosAccountPage.UnableToOpenOverview"));
            }
        }

        WebElement navigation = driver.findElement(By.id(ID_NAV_FORM));
        WebElement accountsLink = navigation.findElement(By.linkText("Tagesgeldkonto"));
        accountsLink.click();

        // This link is looked up on the whole page after the first click, so it must appear on the
        // page that the 'Tagesgeldkonto' link opened.
        WebElement overview = driver.findElement(By.linkText("\u00dcbersicht"));
        overview.click();
        
        WebElement check = driver.findElement(By.id("contentForm"));
        Logger.debug(check.getText());
        // If the content form does not mention 'Tagesgeld', the overview is reported as
        // WEBSITE_NOT_REACHABLE.
        if (!check.getText().contains("Tagesgeld"))
            throw new WebSiteException(I18N.tr("BosAccountPage.errorOpenOverview"), WebSiteExceptionTypes.WEBSITE_NOT_REACHABLE);
    }

    /**
     * Returns the first section of the content form whose IBAN matches accountInfo's IBAN, or null
     * if no section matches. Callers turn null into an account-not-found error.
     */
    public WebElement openDetails() {
        WebElement accountDetails = null;
        
        WebElement contentForm = driver.findElement(By.id("contentForm"));
        List<WebElement> sections = contentForm.findElements(By.tagName("section"));
        for (WebElement section : sections) {
            // The IBAN is read from a fixed path relative to the section. A section without that
            // path makes findElement throw; it is not skipped.
            WebElement iban = section.findElement(By.xpath("div/div/div[2]/div/div[2]/div[2]"));
            Logger.debug("IBAN: " + iban.getText() + " . " + this.accountInfo.getIban());
            // Spaces are removed before an exact comparison, so 'DE12 3456 7890' matches a stored
            // 'DE1234567890'. The stored IBAN must therefore contain no spaces and use the same
            // letter case.
            if (iban.getText().replace(" ", "").equals(this.accountInfo.getIban())) {
                accountDetails = section;
                break;
            }
        }
        return accountDetails;
    }
}
