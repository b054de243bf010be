/*
 * Collects statement PDFs that are not older than the last known statement, in two passes over one
 * WebDriver session. First it walks the post box page entry by entry, downloading each PDF and
 * stopping at the first older one. Then it opens the statement list, reads its table row by row
 * and downloads each linked PDF, again stopping at the first older date. Both passes hand results
 * to addStatement from the base class. RemoteException and date-parse failures become
 * WebSiteException.
 */
package de.bravenor.mahoe.banks.bos.web;

import de.bravenor.mahoe.banks.bos.BankOfScotland;
import de.bravenor.mahoe.banks.bos.webpages.BosPostBoxPage;
import de.bravenor.mahoe.statements.AbstractAccountStatementFinder;
import de.bravenor.mahoe.statements.MahoeAccountStatement;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.WebUtilsSelenium;
import de.bravenor.mahoe.web.AbstractSeleniumWebSite;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.tuple.Pair;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Implementierung des Downloads der Kontoauszüge der Bank of Scotland.
 */
public class BosAccountStatementFinder extends AbstractAccountStatementFinder<WebDriver, BosWebAccountInformation> {

    /**
     * Standard-Implementierung.
     *
     * @param accountInfo Account-Informationen mit Datum der letzten Transaktion.
     * @param driver WebDriver-Instanz.
     */
    public BosAccountStatementFinder(final BosWebAccountInformation accountInfo, final WebDriver driver) {
        // The parameter order is swapped: the base constructor takes the driver first, then the
        // account info.
        super(driver, accountInfo);
    }

    /**
     * {@inheritDoc}
     *
     * @see de.bravenor.mahoe.statements.AbstractAccountStatementFinder#startSearch()
     */
    @Override
    protected void startSearch() throws WebSiteException {
        // Built fresh for each search from the shared driver and account info.
        final BosPostBoxPage postBoxPage = new BosPostBoxPage(webClient, accountInfo);

        // Lade Auszüge aus dem Postfach, bis einer älter als der letzte Auszug ist.
        while (postBoxPage.hasNextAccountSheet()) {
            try {
                final Pair<Date, String> document = postBoxPage.nextAccountSheet();
                // Date.before is strict, so a document dated exactly on the cut-off day is still
                // kept. Only an earlier one ends the loop.
                if (!document.getKey().before(lastStatementDate)) {
                    final byte[] pdf = AbstractSeleniumWebSite.getAccountSheetAsByteArray(document, webClient);
                    final MahoeAccountStatement statementInfo = new MahoeAccountStatement(document.getKey(), BankOfScotland.NAME);
                    addStatement(statementInfo, pdf);
                } else {
                    Logger.debug(I18N.tr("TargoBankWebSiteTransactionsImpl.reachedLastPdf"));
                    // break leaves only the post box loop. The table pass below still runs.
                    break;
                }
            } catch (final RemoteException e) {
                // A RemoteException aborts the whole search and is reported as a
                // site-not-reachable error.
                Logger.error(I18N.tr("AccountStatementFinder.downloadFailed"), e);
                throw new WebSiteException(I18N.tr("AccountStatementFinder.downloadFailed"),
                        WebSiteExceptionTypes.WEBSITE_NOT_REACHABLE, e);
            }
        }

        // The table only exists after the statement button has been clicked and the wait has
        // succeeded, so this call must come before the lookup below.
        openAccountSheets();
        final WebElement table = webClient.findElement(By.xpath("/html/body/form/table/tbody/tr/td/div[2]/table/tbody/tr[2]/td/div/div/span[2]/div[2]/table"));
        Logger.debug("Table: " + table.getText());

        // Collects all rows, including the header row, which is skipped further down by the text
        // of its first cell.
        final List<WebElement> rows = table.findElements(By.tagName("tr"));

        final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
        try {
            for (final WebElement row : rows) {

                Logger.debug("Zellen: " + row.findElements(By.tagName("td")).size());
                // The first cell may be td or th, so the header row matches too and can be
                // recognized.
                final WebElement cell1 = row.findElement(By.xpath("td[1] | th[1]"));
                if ("Auszugsnummer".equals(cell1.getText())) {
                    continue;
                }
                // Looked up before the date check. A row without a link in its first cell throws
                // Selenium's NoSuchElementException here.
                final WebElement link = row.findElement(By.xpath("td[1]/a"));
                final String toDate = row.findElement(By.xpath("td[3]")).getText();

                // Text that does not start as dd.MM.yyyy throws ParseException, which is handled
                // at the end.
                final Date pdfDate = sdf.parse(toDate);

                if (pdfDate.before(lastStatementDate)) {
                    // the list of available bank sheets is sorted (by the bank) so no
                    // need to look further.
                    return;
                }
                // The first cell is read as year, dash, number. The first four characters give the
                // year, and everything after the first dash gives the number, e.g. 1234-07 gives
                // year 1234 and number 7.
                final String yearText = cell1.getText().substring(0, 4);
                final String numberText = cell1.getText().substring(cell1.getText().indexOf('-') + 1);
                // Non-numeric text here throws NumberFormatException out of startSearch unchanged.
                final Integer year = Integer.valueOf(yearText);
                final Integer number = Integer.valueOf(numberText);

                final String href = link.getAttribute("href");
                // Drops the first 29 and the last 2 characters of the link target, leaving a
                // comma-separated argument list.
                final String erg = href.substring(29, href.length() - 2);
                final String[] args = erg.split(",");

                // The third argument, without its first and last character, is the file name the
                // download is expected to produce.
                final String expectedFileName = args[2].substring(1, args[2].length() - 1);
                // CHECKSTYLE:OFF
                final byte[] data = WebUtilsSelenium.getSeleniumPdfAsByteArray(webClient, link, expectedFileName);
                // CHECKSTYLE:ON
                if (data != null) {
                    // Only downloads that returned data are added. A null result skips the row
                    // without logging.
                    final MahoeAccountStatement statementInfo = new MahoeAccountStatement(pdfDate, BankOfScotland.NAME);
                    statementInfo.setYear(year);
                    statementInfo.setNumber(number);
                    addStatement(statementInfo, data);
                }
            }

        } catch (final RemoteException e) {
            // A RemoteException in the table pass is reported with the account-number-not-set
            // message.
            Logger.error(I18N.tr("BosAccountStatementFinder.accountNumberNotSet"));
            throw new WebSiteException(I18N.tr("BosAccountStatementFinder.accountNumberNotSet"), e);
        } catch (final ParseException e) {
            // A date that fails to parse ends the table pass with an exception. Statements added
            // before that stay.
            Logger.error(I18N.tr("TargoBankWebSite.parsePdfDateFailed", e.getMessage()), e);
            throw new WebSiteException(I18N.tr("TargoBankWebSite.parsePdfDateFailed", e.getMessage()), e);
        }
    }

    /**
     * Clicks the first entry of the navigation list and waits up to ten seconds for the statement
     * table. On timeout, Selenium's TimeoutException leaves the search.
     */
    private void openAccountSheets() {
        // Öffne Kontoauszüge
        final WebElement actSheetBtn = webClient.findElement(
                By.xpath("/html/body/form/table/tbody/tr/td/div[2]/table/tbody/tr[2]/td/div/div/div/ul/li[1]/input"));
        actSheetBtn.click();

        final WebDriverWait wait = new WebDriverWait(webClient, Duration.ofSeconds(10));
        wait.until(ExpectedConditions.presenceOfElementLocated(
                By.xpath("/html/body/form/table/tbody/tr/td/div[2]/table/tbody/tr[2]/td/div/div/span[2]/div[2]/table")));
    }
}
