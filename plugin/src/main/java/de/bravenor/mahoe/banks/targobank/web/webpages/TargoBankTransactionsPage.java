/*
 * Turns the transaction table of a credit card's detail view into Umsatz objects for the HBCI
 * database service. The constructor opens the card view through the inherited open().
 * getTransactions() reads every row of the F4:expContent table. It builds an entry from date,
 * details, city, country, amount and any foreign currency amount, and marks each entry as not
 * booked. Rows are not filtered by the date argument.
 */
package de.bravenor.mahoe.banks.targobank.web.webpages;

import de.bravenor.mahoe.banks.targobank.web.TargoBankWebAccountInformation;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.WebSiteException;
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

import org.apache.commons.lang.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class TargoBankTransactionsPage extends TargoBankAccountPage implements TransactionsPage {


    public TargoBankTransactionsPage(WebDriver driver, TargoBankWebAccountInformation accountInfo) throws WebSiteException {
        super(driver, accountInfo);
        super.open();
    }

    @Override
    public List<Umsatz> getTransactions(Date lastTransactionDate) throws WebSiteException {

        List<Umsatz> transactions = new ArrayList<>();

        // Ohne Umsatztabelle gibt es keine Umsätze.
        if (driver.findElements(By.id("F4:expContent")).isEmpty()) {
            return transactions;
        }

        String date;
        WebElement tableBody = driver.findElement(By.id("F4:expContent")).findElement(By.tagName("tbody"));
        List<WebElement> rows = tableBody.findElements(By.tagName("tr"));
        for(WebElement row : rows) {
            try {
                Logger.debug(row.toString());
                // Cells 1 to 6 hold the date, details, city, country, amount and foreign currency
                // amount. A row with fewer cells throws Selenium's NoSuchElementException, which
                // the catch below does not handle, so the whole call fails.
                date=row.findElement(By.xpath("./td[1]")).getText();
                Logger.debug(String.format("Datum: %s", date));
                String details = row.findElement(By.xpath("./td[2]")).getText().trim();
                Logger.debug(String.format("Details: %s", details));
                String city = row.findElement(By.xpath("./td[3]")).getText().trim();
                Logger.debug(String.format("Stadt: %s", city));
                String country = row.findElement(By.xpath("./td[4]")).getText().trim();
                Logger.debug(String.format("Land: %s", country));

                String amount = row.findElement(By.xpath("./td[5]")).getText();
                Logger.debug(String.format("Betrag: %s", amount));
                // Non-breaking spaces are removed so that a cell containing only whitespace
                // becomes empty and adds no comment.
                String foreignAmount = row.findElement(By.xpath("./td[6]")).getText().trim().replaceAll("\u00A0","");
                Logger.debug(String.format("Fremdwährungsbetrag: %s", foreignAmount));


                HBCIDBService dbService = Settings.getDBService();
                // A new Umsatz is created for each row through the database service. It is
                // returned to the caller without being stored here.
                Umsatz umsatz = (Umsatz) dbService.createObject(Umsatz.class, null);

                // Datum des Umsatzes
                Date datum = Utils.convertTextToDate(date, "dd.MM.yyyy");
                umsatz.setDatum(datum);
                // Wertstellung ist auf jeden Fall das Ausgabedatum
                umsatz.setValuta(datum);
                // BelegField und Verwendungszweck
                String zweck = details + " " + city + " " + country;
                Utils.loadUmsatz(umsatz, zweck);
                // Betrag des Umsatzes
                umsatz.setBetrag(Utils.convertStringToDouble(amount));
                if (StringUtils.isNotEmpty(foreignAmount)) {
                    umsatz.setKommentar(I18N.tr("TargoBankWebSiteTransactionsImpl.foreignCurrencySaldo", foreignAmount));

                }
                //Umsatztyp festlegen
                umsatz.setFlags(Umsatz.FLAG_NOTBOOKED);
                // Alle Umsaetze muessen rein
                transactions.add(umsatz);

            } catch (RemoteException | ParseException e) {
                // A database or date parse failure skips only this row. It is logged, and the
                // remaining rows are still read.
                Logger.error(I18N.tr("TargoBankWebSiteTransactionsImpl.createUmsatzError", e.getMessage()), e);
            }
        }

        return transactions;
    }
}
