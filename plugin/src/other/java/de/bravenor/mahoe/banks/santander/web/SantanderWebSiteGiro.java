/*
 * Scrapes a giro-type Santander account with HtmlUnit, looking the account up under the section
 * labelled Tagesgeldkonten. getAccountInformation opens the details page and copies IBAN, BIC and
 * balance into the inherited accountInfo. getBookedTransactions opens the transactions page,
 * expands the search box, selects a 180-day period and follows each export link. Each link yields
 * a CSV file decoded as ISO-8859-1, whose lines loadLine turns into Umsatz objects. Pre-booked
 * transactions are not read, and HTTP or I/O failures are wrapped in WebSiteException.
 */
package de.bravenor.mahoe.banks.santander.web;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebResponse;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Fetches the account details from the santander online banking
 * website.<br>
 */
public final class SantanderWebSiteGiro
        extends
        AbstractSantanderWebSite<SantanderWebAccountInformation, SantanderBankMessages> {

    /**
     * Number of semicolon-separated columns a CSV line must have to count as a transaction line;
     * shorter or longer lines are ignored.
     */
    private static final int CSV_FIELDS = 33;
    /**
     * Section label passed to getAccountDetailsAnchor when locating this account's links.
     */
    private static final String TAGESGELDKONTEN = "Tagesgeldkonten";

    public SantanderWebSiteGiro(Konto konto, String userName) throws WebSiteException {
        super(konto, userName);
    }

    @Override
    public SantanderWebAccountInformation getAccountInformation() throws WebSiteException {

        try {
            // get account details
            String ktoNummer = accountInfo.getKonto().getKontonummer();
            // The trailing index picks which of the account's links is returned: 3 here for the
            // details page, 0 in getBookedTransactions for the transactions page.
            HtmlAnchor details =
                super.getAccountDetailsAnchor(ktoNummer, TAGESGELDKONTEN, 3);

            if (details == null) {
                throw new WebSiteException(I18N.tr("SantanderWebSiteGiro.detailsPageNotFound"),
                    WebSiteExceptionTypes.PAGE_NOT_FOUND);
            }

            // The three values below sit at fixed XPath positions on this page; each takes the
            // first match's text.
            HtmlPage detailsPage = (HtmlPage) details.click();

            // get the iban-number
            HtmlElement iban =
                (HtmlElement) detailsPage
                    .getByXPath(
                        "/html/body/div/div[3]/div[1]/div/div[1]/div/div[5]/span[2]")
                    .get(0);
            accountInfo.setIban(iban.asText());

            // get the bic
            HtmlElement bic =
                (HtmlElement) detailsPage
                    .getByXPath(
                        "/html/body/div/div[3]/div[1]/div/div[1]/div/div[6]/span[2]")
                    .get(0);
            accountInfo.setBic(bic.asText());

            // get the saldo
            HtmlElement saldo =
                (HtmlElement) detailsPage
                    .getByXPath(
                        "/html/body/div/div[3]/div[1]/div/div[1]/div/div[7]/span[2]")
                    .get(0);
            // The balance text is converted to a BigDecimal; IBAN and BIC are stored as the raw
            // text.
            accountInfo.setSaldo(Utils.convertStringToBigDecimal(saldo.asText()));

        } catch (FailingHttpStatusCodeException | IOException e) {
            Logger.error(
                I18N.tr("SantanderWebSiteGiro.readAccountOverviewFailedLog",
                    e.getMessage()), e);
            // The original exception is kept as cause; the message is the generic translated text.
            throw new WebSiteException(I18N
                .tr("SantanderWebSiteGiro.readAccountOverviewFailed"),
                WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
        }

        return accountInfo;
    }

    @Override
    public List<Umsatz> getBookedTransactions() throws WebSiteException,
            ApplicationException {

        try {
            // get the anchor of the transactions page
            String ktoNummer = accountInfo.getKonto().getKontonummer();
            // Index 0 selects the transactions link, unlike the details lookup above.
            HtmlAnchor anchor =
                super.getAccountDetailsAnchor(ktoNummer, TAGESGELDKONTEN, 0);

            if (anchor == null) {
                throw new WebSiteException(
                    I18N.tr("SantanderWebSiteGiro.transactionsPageNotFound"),
                    WebSiteExceptionTypes.PAGE_NOT_FOUND);
            }

            // The returned list may be empty if the search toggle or export link is not found.
            return getTransactions(anchor);

        } catch (FailingHttpStatusCodeException | IOException e) {
            Logger.error(I18N.tr("SantanderWebSiteGiro.readBookFailedLog",
                e.getMessage()));
            throw new WebSiteException(
                I18N.tr("SantanderWebSiteGiro.readBookFailed"),
                WebSiteExceptionTypes.HTTP_STATUS_CODE, e);
        }
    }

    @Override
    public List<Umsatz> getPreBookedTransactions() throws WebSiteException,
            ApplicationException {

        // Pending transactions are not fetched, so callers always get an empty, new list.
        return new ArrayList<Umsatz>();
    }

    @Override
    protected Calendar getStartdate() {
        Calendar startCalendar = Calendar.getInstance();
        // 180 days back, matching the "-180" period selected in getTransactions.
        startCalendar.add(Calendar.DAY_OF_YEAR, -180);

        return startCalendar;
    }

    @Override
    protected boolean isSupporting(KontoType type) {
        // Only giro accounts are handled by this class.
        return KontoType.GIRO.equals(type);
    }

    /**
     * read results from account details page
     *
     * @param anchor - anchor to be clicked
     */
    private List<Umsatz> getTransactions(HtmlAnchor anchor) throws IOException {

        // list for transactions
        List<Umsatz> transactions = new ArrayList<>();

        // switch to the transaction page
        HtmlPage transPage = (HtmlPage) anchor.click();

        // click on (ausklappen) / einklappen to show the search box
        HtmlAnchor anchorSearch = transPage.getAnchorByText("(Einklappen / Ausklappen)");

        // Without the expand/collapse link, no search is done and the empty list is returned.
        if (anchorSearch != null) {
            transPage = (HtmlPage) anchorSearch.click();

            // set drop down list to 180 days
            HtmlForm formSearch = transPage.getFormByName("accInfoReg");
            HtmlSelect timeperiodSelect =
                formSearch.getSelectByName("accInfoReg.days");
            // Selects the option whose value is "-180", the same span as getStartdate.
            timeperiodSelect.setSelectedAttribute("-180", true);

            // click on "Anzeigen"
            HtmlInput submitShow =
                formSearch.getInputByName("accInfoReg.linkButton.events.0");
            // Submitting the form reloads the result list, which carries the export link.
            HtmlPage pageList = submitShow.click();

            List<HtmlAnchor> anchors = pageList.getAnchors();
            HtmlAnchor anchorExport = null;
            // Every anchor whose text equals "export" (case ignored) is followed, and all their
            // rows land in the same list.
            for (int j = 0; j < anchors.size(); j++) {
                anchorExport = anchors.get(j);
                if ("export".equalsIgnoreCase(anchorExport.getTextContent())) {
                    // read file
                    readTransactionsFromCSV(anchorExport, transactions);
                }
            }
        }

        return transactions;
    }

    /**
     * load single transaction line
     *
     * @param transaction line contents
     * @throws RemoteException if the transaction object cannot be created
     */
    private Umsatz loadLine(final String[] transaction) throws RemoteException {
        // A fresh Umsatz is created through the database service, but it is not stored here.
        HBCIDBService dbService = Settings.getDBService();

        // date format
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        Umsatz umsatz = (Umsatz) dbService.createObject(Umsatz.class, null);

        // A line whose booking date fails to parse is logged and skipped.
        Date date = null;
        try {
            // Column 0 is the booking date in dd.MM.yyyy form.
            date = sdf.parse(transaction[0]);
        } catch (ParseException e) {
            Logger.error(I18N.tr("SantanderWebSiteGiro.parseBookingDateFailed",
                e.getMessage()), e);
            // Returning null tells readTransactionsFromCSV to drop this line.
            return null;
        }
        umsatz.setDatum(date);
        // If the valuta date in column 1 fails to parse, date still holds the booking date, so
        // valuta falls back to it.
        try {
            date = sdf.parse(transaction[1]);
        } catch (ParseException e) {
            Logger.error(I18N.tr("SantanderWebSiteGiro.parseValutaDateFailed",
                e.getMessage()), e);
        }
        umsatz.setValuta(date);
        // Column 2 is the booking type, column 3 the amount.
        umsatz.setArt(transaction[2]);

        // amount
        umsatz.setBetrag(Utils.convertStringToDouble(transaction[3]));

        // saldo is optional
        if (StringUtils.isNotEmpty(transaction[4])) {
            // Column 4 holds the running balance; an empty cell leaves the saldo unset.
            umsatz.setSaldo(Utils.convertStringToDouble(transaction[4]));
        }

        // collect the purpose lines
        StringBuilder zweck = new StringBuilder();
        // Columns 5 to 19 form the purpose text: fifteen cells joined by newlines, the last
        // without a trailing newline. Columns 20 to 32 are not read.
        for (int i = 5; i < 19; i++) {
            zweck.append(transaction[i]).append('\n');
        }
        zweck.append(transaction[19]);

        // load the remaining values from the purpose text
        Utils.loadUmsatz(umsatz, zweck.toString());

        // Utils.loadUmsatz fills the remaining fields from the joined purpose text.
        return umsatz;
    }

    /**
     * read transactions from csv-file
     *
     * @param anchorExport anchor of the csv export
     * @param transactions list the read transactions are added to
     * @throws IOException if the export cannot be loaded
     */
    private void readTransactionsFromCSV(HtmlAnchor anchorExport,
            List<Umsatz> transactions) throws IOException {

        Page csvExport = anchorExport.click();

        //Interpret pages with ANSI(ISO-8859-1) Codierung correctly
        WebResponse response = csvExport.getWebResponse();
        Logger.debug("ContentType: " + response.getContentType());
        // The export is decoded as ISO-8859-1 regardless of the reported content type, so umlauts
        // come out correctly.
        String responseAsString = response.getContentAsString(Charset.forName("ISO-8859-1"));
        // Splitting on "\n" alone leaves a trailing "\r" on CRLF lines; that only touches the last
        // column, which loadLine never reads.
        String[] lines = responseAsString.split("\n");
        for (String line : lines) {
            // The -1 limit keeps trailing empty cells, so a line with empty final columns still
            // counts 33 fields instead of fewer.
            String[] transaction = line.split(";", -1);
            // The header row, whose first cell is "Buchungsdatum", has the same field count and is
            // skipped by name.
            if ((transaction.length == CSV_FIELDS) && !transaction[0].equals("Buchungsdatum")) {
                Umsatz umsatz = loadLine(transaction);
                // Lines whose booking date could not be parsed come back as null and are left out.
                if (umsatz != null) {
                    transactions.add(umsatz);
                }
            }
        }
    }
}
