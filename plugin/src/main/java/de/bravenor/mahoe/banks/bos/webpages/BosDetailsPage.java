/*
 * Reads the balance, BIC and interest figures of one account from the overview, once, during
 * construction, and then serves them from fields. The constructor runs the inherited open();
 * getDetailsFromWebPage then finds the account's section through openDetails() and parses it.
 * Getters for values the page does not show throw UnsupportedOperationException. Because all
 * scraping happens in the constructor, a failure surfaces as an exception from new.
 */
package de.bravenor.mahoe.banks.bos.webpages;

import de.bravenor.mahoe.banks.bos.web.BosWebAccountInformation;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.bravenor.mahoe.web.webpages.DetailsPage;
import de.willuhn.logging.Logger;

import java.math.BigDecimal;
import java.time.LocalDate;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class BosDetailsPage extends BosAccountPage implements DetailsPage {

    /**
     * Translation key shared by most of the unsupported getters.
     */
    private static final String I18N_NOT_SUPPORTED = "_notSupportedInThisAccount";
    private BigDecimal saldo;

    private String bic;
    private String productDescription;

    public BosDetailsPage(WebDriver driver, BosWebAccountInformation accountInfo) throws WebSiteException {
        super(driver, accountInfo);

        // open() must run before getDetailsFromWebPage, which needs the overview's contentForm on
        // screen.
        super.open();
        this.getDetailsFromWebPage();
    }

    @Override
    public BigDecimal getAvailableAmount() throws WebSiteException {
        throw new UnsupportedOperationException(I18N.tr(I18N_NOT_SUPPORTED));
    }

    public String getBIC() {
        return this.bic;
    }

    @Override
    public BigDecimal getCreditLimit() throws WebSiteException {
        throw new UnsupportedOperationException(I18N.tr("DetailsPage.notLimitForThisAccount"));
    }

    @Override
    public LocalDate getLastTransaction() throws WebSiteException {
        throw new UnsupportedOperationException(I18N.tr(I18N_NOT_SUPPORTED));
    }

    @Override
    public LocalDate getNextBill() throws WebSiteException {
        throw new UnsupportedOperationException(I18N.tr(I18N_NOT_SUPPORTED));
    }

    @Override
    public LocalDate getNextSubtraction() throws WebSiteException {
        throw new UnsupportedOperationException(I18N.tr(I18N_NOT_SUPPORTED));
    }

    @Override
    public String getProductDescription() throws WebSiteException {
        return this.productDescription;
    }

    @Override
    public BigDecimal getSaldo() throws WebSiteException {
        return this.saldo;
    }

    /**
     * Fills saldo, bic and productDescription from the matching section. Throws ACCOUNT_NOT_FOUND
     * when no section carries the configured IBAN.
     */
    private void getDetailsFromWebPage() throws WebSiteException {

        WebElement accountDetails = super.openDetails();
        
        if (accountDetails == null) {
            throw new WebSiteException(I18N.tr("DetailsPage.accountNotFound"), WebSiteExceptionTypes.ACCOUNT_NOT_FOUND);
        }

        Logger.debug("Korrektes Konto gefunden. Starte mit Einlesen der Details");
        
        // Saldo
        WebElement element = accountDetails.findElement(By.xpath("a/div/div/div[2]/div/span"));
        if (element != null) {
            // The last two characters of the displayed text are dropped before conversion; for
            // example '1.234,56 €' becomes '1.234,56'.
            String text = element.getText().substring(0, element.getText().length() - 2);
            this.saldo = Utils.convertStringToBigDecimal(text);
        }
        
        // BIC
        element = accountDetails.findElement(By.xpath("div/div/div[2]/div/div[3]/div[2]"));
        if (element != null) {
            this.bic = element.getText();
        }
        
        // InteresttoPA
        element = accountDetails.findElement(By.xpath("(div/div/div[2]/div/div[5])[last()]"));
        if (element != null)
            this.productDescription = I18N.tr("BosDetailsPage.interestPerYear") + element.getText() + '\n';

        // InterestToday
        element = accountDetails.findElement(By.xpath("(div/div/div[2]/div/div[7])[last()]"));
        if (element != null)
            this.productDescription += I18N.tr("BosDetailsPage.interestTillToday") + element.getText();
    }

}
