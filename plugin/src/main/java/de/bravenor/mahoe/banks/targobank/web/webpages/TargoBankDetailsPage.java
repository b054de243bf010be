/*
 * Reads the balance, credit limit, available amount, last payment date and next due date of a
 * credit card from its detail view. The constructor opens the view through the inherited open()
 * and parses every value once. The getters then return that snapshot and do not touch the page
 * again. Next bill and product description are not offered and throw
 * UnsupportedOperationException.
 */
package de.bravenor.mahoe.banks.targobank.web.webpages;

import de.bravenor.mahoe.banks.targobank.web.TargoBankWebAccountInformation;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.webpages.DetailsPage;
import de.willuhn.logging.Logger;

import java.math.BigDecimal;
import java.time.LocalDate;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class TargoBankDetailsPage extends TargoBankAccountPage implements DetailsPage {

    /**
     * These five fields are filled only by setDetails() during construction and stay fixed
     * afterwards.
     */
    private BigDecimal saldo;
    private BigDecimal creditLimit;
    private LocalDate lastTransaction;
    private LocalDate nextSubtraction;
    private BigDecimal availableAmount;

    public TargoBankDetailsPage(WebDriver driver, TargoBankWebAccountInformation accountInfo) throws WebSiteException {
        super(driver, accountInfo);
        // open() must run before setDetails(), because setDetails() reads the table that open()
        // navigates to.
        super.open();
        setDetails();
    }

    @Override
    public BigDecimal getAvailableAmount() throws WebSiteException {
        return availableAmount;
    }

    @Override
    public BigDecimal getCreditLimit() throws WebSiteException {
        return creditLimit;
    }

    @Override
    public LocalDate getLastTransaction() throws WebSiteException {
        return lastTransaction;
    }

    @Override
    public LocalDate getNextBill() throws WebSiteException {
        throw new UnsupportedOperationException("NextBill wird bei der TargoBank nicht angezeigt");
    }

    @Override
    public LocalDate getNextSubtraction() throws WebSiteException {
        return nextSubtraction;
    }

    @Override
    public String getProductDescription() throws WebSiteException {
        throw new UnsupportedOperationException("ProductDescription wird bei der TargoBank nicht angezeigt");
    }

    @Override
    public BigDecimal getSaldo() throws WebSiteException {
        return saldo;
    }

    /**
     * Every value is taken by row and cell position inside the F2:expContent table. Row 1 holds
     * the saldo, row 2 the credit limit, row 3 the available amount and the next due date in its
     * second cell, and row 5 the last payment date.
     */
    private void setDetails() {

        String text;
        // If the table or any addressed cell is missing, Selenium throws here. The exception
        // leaves the constructor, and no page object is returned.
        WebElement tableBody = driver.findElement(By.id("F2:expContent")).findElement(By.tagName("tbody"));

        text = tableBody.findElement(By.xpath("./tr[3]/td[1]")).getText();
        Logger.debug(String.format("Verfügbarer Betrag Text: %s", text));
        availableAmount = Utils.convertStringToBigDecimal(text);

        text = tableBody.findElement(By.xpath("./tr[2]/td[1]")).getText();
        Logger.debug(String.format("Verfügungsrahmen Text: %s", text));
        creditLimit= Utils.convertStringToBigDecimal(text);

        // The date cells are trimmed before parsing, so surrounding whitespace does not break the
        // dd.MM.yyyy pattern.
        text = tableBody.findElement(By.xpath("./tr[5]/td[1]")).getText().trim();
        Logger.debug(String.format("Datum der letzten Zahlung Text: >%s<", text));
        lastTransaction = Utils.convertTextToLocalDate(text, "dd.MM.yyyy");

        text = tableBody.findElement(By.xpath("./tr[3]/td[2]")).getText().trim();
        Logger.debug(String.format("Nächster Fälligkeitstermin Text: %s", text));
        nextSubtraction = Utils.convertTextToLocalDate(text, "dd.MM.yyyy");

        text = tableBody.findElement(By.xpath("./tr[1]/td[1]")).getText();
        Logger.debug(String.format("Saldo Text: %s", text));
        saldo = Utils.convertStringToBigDecimal(text);


    }


}
