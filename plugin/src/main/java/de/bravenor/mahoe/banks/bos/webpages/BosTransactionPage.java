/*
 * Fetches an account's transactions from the web page and turns each list row into an Umsatz
 * object created by the Jameica HBCI database service. getTransactions opens the overview and the
 * account's section through the inherited methods, sets the start-date filter from
 * lastTransactionDate, submits it, and passes on to readTransactionsFromTable. A row whose dates
 * fail to parse, or whose object creation raises RemoteException, is logged and left out, so the
 * result can be shorter than the list.
 */
package de.bravenor.mahoe.banks.bos.webpages;

import de.bravenor.mahoe.banks.bos.web.BosWebAccountInformation;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.bravenor.mahoe.web.webpages.TransactionsPage;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class BosTransactionPage extends BosAccountPage implements TransactionsPage {

    public BosTransactionPage(WebDriver driver, BosWebAccountInformation accountInfo) {
        super(driver, accountInfo);
    }

    @Override
    public List<Umsatz> getTransactions(Date lastTransactionDate) throws WebSiteException {
        
        super.open();
        WebElement accountDetails = super.openDetails();
        // A null section means no section carries the configured IBAN.
        if (accountDetails == null) {
            throw new WebSiteException(I18N.tr("BosTransactionPage.accountNotFound"), WebSiteExceptionTypes.ACCOUNT_NOT_FOUND);
        }

        WebElement link = accountDetails.findElement(By.linkText("Umsätze anzeigen"));
        link.click();

        WebElement startDate = driver.findElement(By.id("contentForm:inbox-datetimepicker-start"));
        // After clearing, the field is looked up again following a half-second pause instead of
        // reusing the earlier reference. Typing happens only after clearing, so the old date is
        // not extended.
        startDate.clear();
        // The start of the range comes from lastTransactionDate, converted to a LocalDate and then
        // to text by Utils.
        String check = Utils.convertLocalDateToString(Utils.dateToLocalDate(lastTransactionDate));
        Utils.waitIgnoreThreadInterrupts(500);
        startDate = driver.findElement(By.id("contentForm:inbox-datetimepicker-start"));
        startDate.sendKeys(check);
        Utils.waitIgnoreThreadInterrupts(500);

        WebElement show = driver.findElement(By.linkText("Anzeigen"));
        show.click();

        return readTransactionsFromTable();
    }

    /**
     * Reads every li of the first ul inside the transactions-overview element. In each row, the
     * booking date, value date, type, description and amount sit at fixed div positions.
     */
    private List<Umsatz> readTransactionsFromTable() {
        List<Umsatz> transactions = new ArrayList<Umsatz>();

        WebElement transOverview = driver.findElement(By.className("transactions-overview"));
        WebElement uList = transOverview.findElement(By.tagName("ul"));
        List<WebElement> list = uList.findElements(By.tagName("li"));

        for (WebElement transaction : list) {
            try {
                Logger.debug(transaction.getText());

                String bDate = transaction.findElement(By.xpath("div/div[1]/div[1]")).getText();
                String vDate = transaction.findElement(By.xpath("div/div[1]/div[2]")).getText();
                String type = transaction.findElement(By.xpath("div/div[2]")).getText();
                String description = transaction.findElement(By.xpath("div/div[3]")).getText();
                String amount = transaction.findElement(By.xpath("div/div[4]")).getText();
                // As on the details page, the last two characters are dropped before conversion;
                // for example '-12,50 €' becomes '-12,50'.
                amount = amount.substring(0, amount.length() - 2);

                HBCIDBService dbService = Settings.getDBService();
                // A new Umsatz is created through the database service for each row. It is filled
                // here and returned, not saved.
                Umsatz umsatz = (Umsatz) dbService.createObject(Umsatz.class, null);

                // Both dates are parsed with the pattern dd.MM.yyyy. A mismatch throws
                // ParseException, which skips only this row.
                umsatz.setDatum(Utils.convertTextToDate(bDate, "dd.MM.yyyy"));
                umsatz.setValuta(Utils.convertTextToDate(vDate, "dd.MM.yyyy"));
                umsatz.setArt(type);
                Utils.loadUmsatz(umsatz, description);

                umsatz.setBetrag(Utils.convertStringToDouble(amount));

                transactions.add(umsatz);
            } catch (RemoteException | ParseException e) {
                // Only RemoteException and ParseException are caught here. Other exceptions, such
                // as a missing div in a row, end the whole read.
                Logger.error(I18N.tr("TransactionsPage.createUmsatzError", e.getMessage()), e);
            }
        }

        return transactions;
    }

}
