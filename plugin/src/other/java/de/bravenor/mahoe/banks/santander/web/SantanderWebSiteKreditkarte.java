/*
 * Reads a credit card account from the bank's web site: details, booked transactions taken from
 * statement PDFs in the post box, and pre-booked transactions from the card's transaction pages.
 * For booked transactions the filtered post box is paged through; rows matching the card number
 * are handed to getTransactionsFromPdfInRow, which downloads each statement and extracts its
 * transactions via SantanderPdfExtractor. The fields lastPdfToScanHit and firstPDF are shared
 * across these steps: the first stops row scanning and paging once a statement predates the last
 * known transaction, the second lets only the first extracted statement supply the clearing entry.
 * Pre-booked transactions are read by opening each row of every "Transactions" table and parsing
 * its detail page into an Umsatz flagged as not booked.
 */
package de.bravenor.mahoe.banks.santander.web;

import com.gargoylesoftware.htmlunit.ElementNotFoundException;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlDivision;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableBody;
import com.gargoylesoftware.htmlunit.html.HtmlTableRow;

import de.bravenor.mahoe.banks.santander.clearing.ClearingEntry;
import de.bravenor.mahoe.banks.santander.pdfextractor.SantanderPdfExtractor;
import de.bravenor.mahoe.pdfextractor.InvalidCardNumber;
import de.bravenor.mahoe.pdfextractor.PdfBuchung;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.TransactionSaver;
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
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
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
 * Abruf von Buchungen/Umsätzen von Kreditkarten bei der Santander.
 */
public class SantanderWebSiteKreditkarte extends
        AbstractSantanderWebSite<SantanderWebAccountInformation, SantanderBankMessages> {

    /**
     * Group label passed to getAccountDetailsAnchor so that the card is looked up among the credit
     * card rows of the account overview.
     */
    private static final String KREDITKARTEN = "Kreditkarten";
    /**
     * Fragment of the bank's outage notice; when a pre-booked transactions page contains it,
     * reading stops with an IOException that the public method wraps in a WebSiteException.
     */
    private static final String SYS_ERROR_TEXT = "aufgrund eines Systemfehlers steht Ihnen zur Zeit das Internet Banking";

    /**
     * Clearing entry of the first statement whose extraction succeeds in a run of
     * getTransactionsFromPdfs; null until one has been extracted.
     */
    private ClearingEntry clearingEntry;
    /**
     * Set to true at the start of each PDF run and cleared by createClearingEntry, so later
     * statements in the same run leave clearingEntry alone; if the first download fails before
     * extraction, the next extracted statement supplies it instead.
     */
    private boolean firstPDF;

    /**
     * Set when a statement date is older than the last known transaction date, when a page has no
     * "Weitere" link, or when loading the next page fails; once set, the row loop breaks and
     * getNextPage returns null.
     */
    private boolean lastPdfToScanHit;

    protected SantanderWebSiteKreditkarte(final Konto konto, final String userName) throws WebSiteException {
        super(konto, userName);
    }

    @Override
    public SantanderWebAccountInformation getAccountInformation() throws WebSiteException, ApplicationException {
        // The card is found by its "Kartennummer" meta value, an empty string when unset; the
        // values are read from fixed XPath positions (sibling divs 1, 5 and 6 of one block), and a
        // get(0) on an empty result throws IndexOutOfBoundsException, which this method does not
        // catch.
        try {
            final String cardNumber = accountInfo.getKonto().getMeta("Kartennummer", "");
            final HtmlAnchor details = super.getAccountDetailsAnchor(cardNumber, KREDITKARTEN, 3);
            // The PAGE_NOT_FOUND exception thrown here is not one of the caught types, so it
            // leaves the method unchanged.
            if (details == null) {
                throw new WebSiteException(I18N.tr("SantanderWebSiteKreditkarte.detailPageNotFound"),
                        WebSiteExceptionTypes.PAGE_NOT_FOUND);
            }

            final HtmlPage detailsPage = details.click();
            Logger.debug(detailsPage.asXml());

            HtmlElement kindOfCard = (HtmlElement) detailsPage.getByXPath(
                    "/html/body/div/div[3]/div[1]/div/div[1]/div[1]/div[1]/span[2]").get(0);
            accountInfo.setKindOfCard(kindOfCard.asText());
            HtmlElement limit = (HtmlElement) detailsPage.getByXPath(
                    "/html/body/div/div[3]/div[1]/div/div[1]/div[1]/div[5]/span[2]").get(0);
            // The account comment becomes the localized limit label directly followed by the limit
            // text as displayed.
            final StringBuilder comment = new StringBuilder(I18N.tr("SantanderWebSiteKreditkarte.limitText"));
            comment.append(limit.asText());
            accountInfo.setComment(comment.toString());
            HtmlElement saldo = (HtmlElement) detailsPage.getByXPath(
                    "/html/body/div/div[3]/div[1]/div/div[1]/div[1]/div[6]/span[2]").get(0);
            accountInfo.setSaldo(Utils.convertStringToBigDecimal(saldo.asText()));
        } catch (FailingHttpStatusCodeException | IOException e) {
            Logger.error(
                    I18N.tr("SantanderWebSiteKreditkarte.readAccountOverviewFailedLog", e.getMessage()),
                    e);
            throw new WebSiteException(
                    I18N.tr("SantanderWebSiteKreditkarte.readAccountOverviewFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
        }

        return accountInfo;
    }

    @Override
    public List<Umsatz> getBookedTransactions() throws WebSiteException, ApplicationException {
        List<Umsatz> transactions = new ArrayList<>();
        try {
            // The post box search is narrowed to the KARTENABRECHNUNG document type, so only
            // statement documents reach getTransactionsFromPdfs.
            final HtmlPage filteredPage = SantanderWebSiteUtils.getDocumentFilteredPage(webClient,
                    AbstractSantanderWebSite.DocumentType.KARTENABRECHNUNG);
            // The bank's "no messages" text means there are no statements; an empty list is
            // returned instead of an error.
            if (filteredPage.asText().contains("Es liegen zur Zeit keine Nachrichten für Sie vor")) {
                Logger.info(I18N.tr("SantanderWebSiteKreditkarte.noCreditCardInvoice"));
            } else {
                transactions = getTransactionsFromPdfs(filteredPage);
            }

        } catch (FailingHttpStatusCodeException | IOException e) {
            Logger.error(I18N.tr("openPdfOviewFailedLog", e.getMessage()),
                    e);
            throw new WebSiteException(I18N.tr("openPdfOviewFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
        }

        return transactions;
    }

    /**
     * Only meaningful after getBookedTransactions has extracted at least one statement; until then
     * it returns null.
     */
    public ClearingEntry getClearingEntry() {
        return clearingEntry;
    }

    /**
     * Abruf von vorgemerkten Kreditkartenumsätzen.
     */
    @Override
    public List<Umsatz> getPreBookedTransactions() throws WebSiteException, ApplicationException {
        List<Umsatz> transactions = new ArrayList<>();
        try {
            // Same card lookup as getAccountInformation but with 0 as the third argument; any
            // IOException from the page loop, including the outage one, discards the transactions
            // collected so far and becomes a WebSiteException.
            final String cardNumber = accountInfo.getKonto().getMeta("Kartennummer", "");
            final HtmlAnchor anchor = super.getAccountDetailsAnchor(cardNumber, KREDITKARTEN, 0);
            if (anchor == null) {
                throw new WebSiteException(I18N.tr("SantanderWebSiteKreditkarte.preBookedPageNotFound"),
                        WebSiteExceptionTypes.PAGE_NOT_FOUND);
            }
            transactions = getPreBookedTransactions(anchor);
        } catch (FailingHttpStatusCodeException | IOException e) {
            Logger.error(I18N.tr("SantanderWebSiteKreditkarte.getPreBookedOverviewFailedLog",
                    e.getMessage()), e);
            throw new WebSiteException(I18N.tr("SantanderWebSiteKreditkarte.getPreBookedOverviewFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
        }
        return transactions;
    }

    @Override
    protected Calendar getStartdate() {
        final Calendar startCalendar = Calendar.getInstance();
        // The window reaches 720 days back from the current moment, e.g. a call on day N returns
        // day N minus 720 at the same time of day.
        startCalendar.add(Calendar.DAY_OF_YEAR, -720);
        return startCalendar;
    }

    @Override
    protected boolean isSupporting(final KontoType type) {
        // Only accounts of type KREDITKARTE are handled by this class.
        return KontoType.KREDITKARTE.equals(type);
    }

    /**
     * Must run after getExtract on the same extractor; the firstPDF check makes every later call
     * in the run a no-op.
     */
    private void createClearingEntry(final SantanderPdfExtractor extractor) {
        if (firstPDF) {
            clearingEntry = extractor.getAusgleichsBuchung();
            firstPDF = false;
        }
    }

    /**
     * Returns null, and thereby ends the paging loop in getTransactionsFromPdfs, when scanning was
     * already stopped, when there is no "Weitere" link, or when the click fails; the last two
     * cases also set lastPdfToScanHit.
     */
    private HtmlPage getNextPage(final HtmlPage detailsPage) {
        HtmlPage nextPage = null;
        if (!lastPdfToScanHit) {
            try {
                final HtmlAnchor nextLink = detailsPage.getAnchorByText("Weitere");
                nextPage = nextLink.click();
            } catch (ElementNotFoundException e) {
                Logger.debug(I18N.tr("AbstractSantanderWebSite.nextLinkNotFound"));
                lastPdfToScanHit = true;
            } catch (IOException e) {
                Logger.error(I18N.tr("SantanderWebSiteKreditkarte.loadNextPageFailed"), e);
                lastPdfToScanHit = true;
            }
        }
        return nextPage;
    }

    /**
     * Follows "Weitere" links page by page, starting with the given anchor; on each page a table
     * counts when the text of its second child node is exactly "Transactions", and all of its rows
     * are read.
     */
    private List<Umsatz> getPreBookedTransactions(final HtmlAnchor anchor) throws IOException {
        final List<Umsatz> transactions = new ArrayList<>();
        HtmlPage detailsPage;
        HtmlAnchor nextLink = anchor;
        do {
            // Tabelle auf aktuelle Sicht auswerten
            detailsPage = nextLink.click();
            Logger.debug(detailsPage.asXml());
            // The outage check runs before any table of the page is read, so a failing page
            // contributes no transactions.
            if (detailsPage.asText().contains(SYS_ERROR_TEXT)) {
                Logger.info(I18N.tr("SantanderWebSiteKreditkarte.bankSystemError"));
                throw new IOException(I18N.tr("SantanderWebSiteKreditkarte.bankSystemError"));
            }
            final List<DomElement> tables = detailsPage.getElementsByTagName("table");
            HtmlTable detailsTable = null;
            for (final DomElement domElement : tables) {
                detailsTable = (HtmlTable) domElement;
                Logger.debug(detailsTable.getFirstChild().getNextSibling().getTextContent());
                if ("Transactions".equals(
                        detailsTable.getFirstChild().getNextSibling().getTextContent())) {
                    transactions.addAll(readTransactionfromTable(detailsTable));
                }
            }
            // A missing "Weitere" link is the only normal exit of the loop; every page's tables
            // are read before the next link is looked up.
            try {
                // Link zur nächsten Seite (falls vorhanden)
                nextLink = detailsPage.getAnchorByText("Weitere");
            } catch (ElementNotFoundException e) {
                Logger.debug(I18N.tr("AbstractSantanderWebSite.nextLinkNotFound"));
                break;
            }
        } while (true);
        return transactions;
    }

    private List<Umsatz> getTransactionsFromPdfInRow(final HtmlTableRow row,
            final String cardNumber) throws RemoteException {
        // Statement date in cell 3 uses a two-digit year; non-breaking spaces (char 160) are
        // removed first because trim does not strip them.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy", Locale.GERMAN);
        final List<Umsatz> transactions = new ArrayList<>();
        final Date startDate = accountInfo.getLastTransactionDate();
        String pdfDateString = row.getCell(3).getTextContent().trim().replaceAll(
                Character.toString((char) 160), "");
        Logger.debug(I18N.tr("SantanderWebSiteKreditkarte.billingDate", pdfDateString));
        // check pdf date
        try {
            final Date pdfDate = sdf.parse(pdfDateString);
            // A statement older than the last transaction date only sets the stop flag; its PDF is
            // still loaded below, and the caller stops after this row.
            if (pdfDate.before(startDate)) {
                Logger.debug(I18N.tr("TargoBankWebSiteTransactionsImpl.reachedLastPdf"));
                lastPdfToScanHit = true;
            }
        } catch (final ParseException e1) {
            Logger.error(I18N.tr("TargoBankWebSiteTransactionsImpl.readPdfDateFailed",
                    e1.getMessage()), e1);
        }

        // The statement link is expected as the second child node of cell 1; any other node type
        // means no PDF is loaded for this row.
        DomNode urlText = row.getCell(1).getFirstChild().getNextSibling();
        Logger.debug("URLtext: " + urlText);
        HtmlAnchor anchor = null;
        if (urlText instanceof HtmlAnchor) {
            anchor = (HtmlAnchor) urlText;
            Logger.debug("Abrechnung gefunden.");
            try {
                // The relative href is resolved against the page URL and written back into the
                // anchor, because loadTransactionsFromPDF fetches the href attribute directly.
                final URL fullUrl = row.getHtmlPageOrNull().getFullyQualifiedUrl(
                        anchor.getHrefAttribute());
                anchor.setAttribute("href", fullUrl.toString());
                Logger.debug("URL: " + anchor.getHrefAttribute());
                transactions.addAll(loadTransactionsFromPDF(anchor, cardNumber));
            } catch (final MalformedURLException e) {
                Logger.error(I18N.tr("TargoBankWebSiteTransactionsImpl.pdfUrlMalformend",
                        e.getMessage()), e);
            }
        } else {
            Logger.error(I18N.tr("SantanderWebSiteKreditkarte.pdfUrlNotFound"));

        }
        return transactions;
    }

    private List<Umsatz> getTransactionsFromPdfs(final HtmlPage page) throws RemoteException {
        final List<Umsatz> transactions = new ArrayList<>();
        // An unset card number yields an empty string, and contains("") is true, so every row
        // would then match.
        final String cardNumber = accountInfo.getKonto().getMeta("Kartennummer", "");

        HtmlPage tablePage = page;
        // Both flags are reset per run so a previous run's stop or clearing entry choice does not
        // carry over.
        lastPdfToScanHit = false;
        firstPDF = true;
        do {
            final HtmlDivision content = (HtmlDivision) tablePage.getElementById("content");
            final List<HtmlTable> pdfTables = content.getElementsByAttribute(
                    "table", "summary", "List of payments");
            // Pages whose content div holds no table, or more than one, with summary "List of
            // payments" are skipped but paging continues.
            if (pdfTables.size() == 1) {
                final HtmlTableBody body = pdfTables.get(0).getBodies().get(0);
                for (final HtmlTableRow row : body.getRows()) {
                    // Only rows whose cell 2 contains this card number are read; statements of
                    // other cards on the same list are ignored.
                    if (row.getCell(2).getTextContent().contains(cardNumber)) {
                        {
                            transactions.addAll(getTransactionsFromPdfInRow(row, cardNumber));
                            if (lastPdfToScanHit) {
                                break;
                            }
                        }
                    }
                }
            }
            // Once the stop flag is set, getNextPage returns null without another request, ending
            // the loop.
            tablePage = getNextPage(tablePage);
        } while (tablePage != null);

        return transactions;
    }

    /**
     * Returns null when the date field is blank, which readTransactionfromTable treats as no
     * transaction; otherwise all fields come from spans at fixed div positions under the
     * "contents" block.
     */
    private Umsatz loadTransaction(final HtmlPage transactionPage) throws RemoteException {
        final HBCIDBService dbService = Settings.getDBService();
        final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        Logger.debug(transactionPage.asText());
        Umsatz umsatz = null;
        final HtmlElement dateField = (HtmlElement) transactionPage
                .getByXPath("//div[@class='contents']/div/div[1]/span[2]").get(0);
        if (StringUtils.isNotEmpty(dateField.asText().trim())) {
            umsatz = (Umsatz) dbService.createObject(Umsatz.class, null);

            // A date that cannot be parsed is only logged, so the Umsatz is still returned without
            // booking and value date.
            try {
                final Date date = sdf.parse(dateField.asText());
                umsatz.setDatum(date);
                umsatz.setValuta(date);
            } catch (final ParseException e) {
                Logger.error(I18N.tr("SantanderWebSiteKreditkarte.parseBookingDateFailed",
                        e.getMessage()), e);
            }
            final HtmlElement typField = (HtmlElement) transactionPage
                    .getByXPath("//div[@class='contents']/div/div[3]/span[2]").get(0);
            // TODO parse art
            umsatz.setArt(typField.asText());
            final HtmlElement requestorField = (HtmlElement) transactionPage
                    .getByXPath("//div[@class='contents']/div/div[4]/span[2]").get(0);
            final HtmlElement placeField = (HtmlElement) transactionPage
                    .getByXPath("//div[@class='contents']/div/div[5]/span[2]").get(0);

            final StringBuilder purpose = new StringBuilder(requestorField.asText()).append('\n');
            purpose.append(placeField.asText());
            // Length 1 means requestor and place were both empty, e.g. "" + '\n' + "" gives "\n";
            // the type text is then used for the details, and nothing is loaded if that is empty
            // too.
            if (purpose.length() == 1) {
                if (StringUtils.isNotEmpty(umsatz.getArt())) {
                    Utils.loadUmsatz(umsatz, umsatz.getArt());
                }
            } else {
                Utils.loadUmsatz(umsatz, purpose.toString());
            }
            final HtmlElement amountField = (HtmlElement) transactionPage
                    .getByXPath("//div[@class='contents']/div/div[6]/span[2]").get(0);
            umsatz.setBetrag(Utils.convertStringToDouble(amountField.asText()));
            // Fuel discount entries are forced positive, e.g. an amount read as -5.0 is stored as
            // 5.0.
            if ("Ihr Tankrabatt".equals(umsatz.getArt())) {
                umsatz.setBetrag(Math.abs(umsatz.getBetrag()));
            }
            final HtmlElement foreignAmmontFld = (HtmlElement) transactionPage
                    .getByXPath("//div[@class='contents']/div/div[8]/span[2]").get(0);
            // With a foreign amount present, the comment reads: foreign amount label, amount, a
            // space, currency, exchange rate label, rate.
            if (StringUtils.isNotEmpty(foreignAmmontFld.asText())) {
                final HtmlElement currencyFld = (HtmlElement) transactionPage
                        .getByXPath("//div[@class='contents']/div/div[7]/span[2]").get(0);
                final HtmlElement exchRateFld = (HtmlElement) transactionPage
                        .getByXPath("//div[@class='contents']/div/div[9]/span[2]").get(0);
                final StringBuilder comment = new StringBuilder(I18N.tr(
                        "SantanderWebSiteKreditkarte.foreignAmount")).append(
                                foreignAmmontFld.asText()).append(' ').append(
                                        currencyFld.asText()).append(I18N.tr(
                                                "SantanderWebSiteKreditkarte.exchangeRate")).append(
                                                        exchRateFld.asText());
                umsatz.setKommentar(comment.toString());
            }
            // Marks the entry as not yet booked, since these come from the pre-booked view.
            umsatz.setFlags(Umsatz.FLAG_NOTBOOKED);
        }
        return umsatz;
    }

    /**
     * Lädt die PDF-Datei der Kreditkartenabrechnung und extrahiert die Umsätze.
     *
     * @param anchor
     *            Link zur PDF-URL
     * @param cardNumber
     *            Kreditkartennummer
     * @return Liste mit gefundenen Umsätzen
     */
    private List<Umsatz> loadTransactionsFromPDF(final HtmlAnchor anchor,
            final String cardNumber) {
        List<Umsatz> transactions = new ArrayList<>();
        InputStream stream = null;
        SantanderPdfExtractor extractor = null;
        try {
            // The bank can answer with an HTML page instead of the PDF; that case is logged and an
            // empty list is returned.
            final Page pdf = webClient.getPage(anchor.getHrefAttribute());
            if (pdf.isHtmlPage()) {
                // have to find the reason why we get an HTML page
                Logger.debug("PDF: " + ((HtmlPage) pdf).asText());
                Logger.error(I18N.tr("SantanderWebSiteKreditkarte.loadPdfFailed", anchor
                        .getHrefAttribute()));
            } else {
                Logger.debug("Lade PDF");
                stream = pdf.getWebResponse().getContentAsStream();

                extractor = new SantanderPdfExtractor(stream,
                        cardNumber);
                Logger.debug(I18N.tr("SantanderWebSiteKreditkarte.extractTransactions",
                        cardNumber));
                // The clearing entry is taken after getExtract and before the extractor and stream
                // are closed.
                final List<PdfBuchung> buchungenPDF = extractor.getExtract();
                createClearingEntry(extractor);
                extractor.close();
                stream.close();
                // transactions is assigned only after extraction and closing succeed, so any
                // IOException or InvalidCardNumber above leaves the method returning an empty
                // list.
                transactions = TransactionSaver.getTransactions(buchungenPDF);
            }
        } catch (IOException | InvalidCardNumber e) {
            Logger.error(I18N.tr("TargoBankWebSiteTransactionsImpl.readPdfContentFailed",
                    e.getMessage()), e);
            // Closes the extractor and the stream on the failure path. A second IOException from
            // close is ignored so the original error stays the one logged.
            if (stream != null) {
                try {
                    try {
                        if (extractor != null) {
                            extractor.close();
                        }
                    } finally {
                        stream.close();
                    }
                } catch (final IOException e1) {
                }
            }
        }
        return transactions;
    }

    /**
     * Each row's first cell must start with a link; clicking it loads one detail page per row, so
     * a table of n rows costs n requests.
     */
    private List<Umsatz> readTransactionfromTable(final HtmlTable detailsTable) throws IOException {
        final List<Umsatz> transactions = new ArrayList<>();
        final List<HtmlTableRow> rows = detailsTable.getBodies().get(0).getRows();
        for (final HtmlTableRow row : rows) {
            final HtmlAnchor transAnchor = (HtmlAnchor) row.getCell(0).getFirstElementChild();
            final HtmlPage transactionPage = (HtmlPage) transAnchor.click();
            final Umsatz transaction = loadTransaction(transactionPage);
            // Rows whose detail page has a blank date are skipped.
            if (transaction != null) {
                transactions.add(transaction);
            }
        }
        return transactions;
    }

}
