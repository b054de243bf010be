package de.bravenor.mahoe.banks.santander.web;

import de.bravenor.mahoe.banks.santander.clearing.ClearingEntry;
import de.bravenor.mahoe.banks.santander.pdfextractor.SantanderPdfExtractor;
import de.bravenor.mahoe.banks.santander.webpages.SantanderDetailsPage;
import de.bravenor.mahoe.banks.santander.webpages.SantanderLoginPage;
import de.bravenor.mahoe.banks.santander.webpages.SantanderPostBoxPage;
import de.bravenor.mahoe.banks.santander.webpages.SantanderTransactionsPage;
import de.bravenor.mahoe.pdfextractor.InvalidCardNumberException;
import de.bravenor.mahoe.pdfextractor.PdfBuchung;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.PasswdCache;
import de.bravenor.mahoe.utils.TransactionSaver;
import de.bravenor.mahoe.utils.WebUtilsSelenium;
import de.bravenor.mahoe.web.AbstractSeleniumWebSite;
import de.bravenor.mahoe.web.MahoeKontoauszugPDF;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.bravenor.mahoe.web.webpages.DetailsPage;
import de.bravenor.mahoe.web.webpages.LoginPage;
import de.bravenor.mahoe.web.webpages.PostBoxPage;
import de.bravenor.mahoe.web.webpages.TransactionsPage;
import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.rmi.RemoteException;
import java.time.Duration;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Implementation for Santander.
 *
 *
 */
public class SantanderWebSite
        extends AbstractSeleniumWebSite<SantanderWebAccountInformation, SantanderBankMessages> {
    /**
     * Class name of the overlay the site shows while loading. waitForLoadingOverlay waits only for
     * its first match to disappear.
     */
    protected static final String CLASS_NAME_FOR_LOADING_OVERLAY = "LoadingOverlay__overlay___GvaFv";

    private static final String I18N_ERROR_SETTING_SALDO = "SantanderWebSite.errorSettingSaldo";
    private static final int EXPECTED_LOGIN_PARAMS = 1;

    /**
     * the singleton
     */
    private static SantanderWebSite webSite;

    private String baseUrl;
    private ClearingEntry clearingEntry;

    /**
     * Reset at the start of each booked credit card read, so only the first extracted statement
     * provides the clearing entry.
     */
    private boolean firstPDF;
    private KontoType type;

    /**
     * The user name received in {@link #getInstance(Konto)}.
     * As the first login parameter becomes the password its here stored in a separate class variable.
     */
    private final String userName;

    /**
     * Takes a Pair<Date,WebElement> and returns the bytes of the document as byte array with help of
     * Selenium.
     *
     * @param document - a Pair<Date,WebElement>
     * @param webClient - the web browser driven
     * @return byte[] - the data of the document
     */
    public static byte[] getAccountSeleniumSheetAsByteArray(Pair<Date, WebElement> document, WebDriver webClient)
            throws WebSiteException {
        Logger.debug(document.getKey().toString() + ":" + document.getValue().getText());
        WebUtilsSelenium.scrollTo(webClient, document.getValue());
        SantanderWebSite.waitForLoadingOverlay(webClient);
        byte[] pdf = WebUtilsSelenium.getSeleniumPdfAsByteArray(webClient, document.getValue());
        // workaround for PDF reading
        // sometimes Santander requires two tries for download
        if (pdf.length == 0) {
            pdf = WebUtilsSelenium.getSeleniumPdfAsByteArray(webClient, document.getValue());
        }
        if (pdf.length == 0) {
            throw new WebSiteException(I18N.tr("SantanderWebSite.atLeastOneDownloadFailed"),
                    WebSiteExceptionTypes.FILE_DOWNLOAD_FAILED);
        }
        return pdf;
    }

    /**
     * Method implements the singleton pattern for the Santander web site impl.
     *
     * @param konto - the Konto used for getting the web site
     * @return - the web site implementation for the Konto
     * @throws WebSiteException - if something goes wrong with the web site
     * @throws ApplicationException - od database exception
     */
    public static SantanderWebSite getInstance(Konto konto) throws WebSiteException, ApplicationException {
        // The customer number serves as the user name. A giro account without an IBAN is rejected
        // before any instance is created or reused.
        String userName = null;
        KontoType type = null;
        try {
            userName = konto.getKundennummer();
            type = KontoType.find(konto.getAccountType());
            if (KontoType.GIRO.equals(type) && StringUtils.isEmpty(konto.getIban())) {
                throw new WebSiteException(I18N.tr("SantanderWebSite.ibanIsMissing"),
                        WebSiteExceptionTypes.ACCOUNT_INFO_WRONG);
            }
        } catch (RemoteException e) {
            String msg = I18N.tr("SantanderWebSite.dbError");
            Logger.error(msg, e);
            throw new ApplicationException(msg, e);
        }

        if (webSite == null) {
            webSite = new SantanderWebSite(konto, type, userName);
        } else {
            // Reuse needs the same customer number and a giro or credit card type. Otherwise the
            // current session is logged off and replaced by a new instance.
            if (webSite.userName.equals(userName) && webSite.isSupporting(type)) {
                webSite.type = type;
                webSite.setAccountBasicInfo(konto);
                webSite.getWebClient();
            } else {
                webSite.logoff();
                webSite = new SantanderWebSite(konto, type, userName);
            }
        }

        return webSite;
    }

    /**
     * It still seems there is no reaction if on the web side a document is ready.
     * It uses one of the overlay elements (table or calendar)
     */
    public static void waitForLoadingOverlay(WebDriver driver) {
        // Returns at once when no overlay is present. Otherwise waits up to 30 seconds for the
        // first overlay to become invisible; past that, WebDriverWait throws a TimeoutException.
        WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(30));
        List<WebElement> overLays = driver.findElements(By.className(CLASS_NAME_FOR_LOADING_OVERLAY));
        if (!overLays.isEmpty()) {
            WebElement overLay = overLays.get(0);
            wait.until(ExpectedConditions.invisibilityOf(overLay));
        }
    }

    protected SantanderWebSite(Konto konto, KontoType type, String userName) throws WebSiteException {
        super(konto);
        this.userName = userName;
        this.type = type;
    }

    @Override
    public void createSepaTransfer(AuslandsUeberweisung aUeberweisung) throws WebSiteException, ApplicationException {
        Logger.info(I18N.tr("AbstractWebSite.transferNotSupported"));
    }

    @Override
    public SantanderWebAccountInformation getAccountInformation() throws WebSiteException, ApplicationException {
        // Two-digit day and month, four-digit year, as used in the account comment.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMAN);

        if (KontoType.KREDITKARTE.equals(type)) {
            DetailsPage details = new SantanderDetailsPage(webClient, baseUrl, accountInfo);
            accountInfo.setSaldo(details.getSaldo());

            // Failures while reading the detail fields are only logged. The saldo is already set,
            // and the comment is left unchanged.
            try {
                accountInfo.setSaldoAvailable(details.getAvailableAmount());

                StringBuilder comment = new StringBuilder();
                comment.append("Dispokredit: ").append(details.getCreditLimit()).append("\nLetzte Buchung: ")
                        .append(details.getLastTransaction().format(formatter))
                        .append("\nFälligkeit nächste Lastschrift: ")
                        .append(details.getNextSubtraction().format(formatter))
                        .append("\nNächste Kreditkartenabrechnung: ").append(details.getNextBill().format(formatter))
                        .append("\nSantander Produktbezeichnung: ").append(details.getProductDescription());
                accountInfo.setComment(comment.toString());
            } catch (WebSiteException e) {
                Logger.error(I18N.tr("SantanderWebSite.errorGetAccountDetail"), e);
            }

        } else {
            try {
                // The IBAN is copied from the Konto before the details page is built from
                // accountInfo.
                accountInfo.setIban(accountInfo.getKonto().getIban());
            } catch (RemoteException e) {
                throw new WebSiteException(I18N.tr("SantanderWebSite.ibanIsMissing"),
                        WebSiteExceptionTypes.ACCOUNT_INFO_WRONG, e);
            }
            DetailsPage details = new SantanderDetailsPage(webClient, baseUrl, accountInfo);
            accountInfo.setSaldo(details.getSaldo());
        }

        return accountInfo;
    }

    @Override
    public List<MahoeKontoauszugPDF> getAccountSheets(SantanderWebAccountInformation accountInfo)
            throws WebSiteException {
        SantanderAccountStatementFinder accountSheets = new SantanderAccountStatementFinder(webClient, accountInfo);
        accountSheets.findStatements();
        return accountSheets.getSheets();
    }

    /**
     * The transaction page implementations are different for credit card and giro transactions.
     * Therefore this method needs to handle both.
     */
    @Override
    public List<Umsatz> getBookedTransactions() throws WebSiteException, ApplicationException {
        ArrayList<Umsatz> transactions = new ArrayList<>();
        if (KontoType.KREDITKARTE.equals(type)) {
            // Makes getCreditCardBooked take the clearing entry from the first statement extracted
            // in this run.
            firstPDF = true;
            String cardNumber;
            try {
                // Missing meta yields an empty card number. Statements for other card numbers are
                // skipped.
                cardNumber = accountInfo.getKonto().getMeta("Kartennummer", "");
                transactions.addAll(getCreditCardBooked(cardNumber));
            } catch (RemoteException e) {
                Logger.error(I18N.tr("SantanderWebSite.errorReadingBookedCreditcardTransactions"), e);
                throw new ApplicationException(I18N.tr("SantanderWebSite.errorReadingBookedCreditcardTransactions"), e);
            }
        } else {
            try {
                TransactionsPage accountpage = new SantanderTransactionsPage(webClient, baseUrl, accountInfo);
                transactions.addAll(accountpage.getTransactions(accountInfo.getLastTransactionDate()));
                addSaldo(transactions);
            } catch (WebSiteException e) {
                Logger.error(I18N.tr("SantanderWebSite.errorReadingBookedGiroTransactions"), e);
                throw new ApplicationException(I18N.tr("SantanderWebSite.errorReadingBookedGiroTransactions"), e);
            }
        }
        return transactions;
    }

    public ClearingEntry getClearingEntry() {
        return clearingEntry;
    }

    /**
     * For the credit card get the pre booked transactions.
     * For the giro account not available.
     */
    @Override
    public List<Umsatz> getPreBookedTransactions() throws WebSiteException, ApplicationException {
        // Giro accounts have no pre-booked transactions here and always get an empty list.
        ArrayList<Umsatz> transactions = new ArrayList<>();
        if (KontoType.KREDITKARTE.equals(type)) {
            try {
                TransactionsPage accountpage = new SantanderTransactionsPage(webClient, baseUrl, accountInfo);
                transactions.addAll(accountpage.getTransactions(accountInfo.getLastTransactionDate()));
                addSaldo(transactions);
            } catch (WebSiteException e) {
                Logger.error(I18N.tr("SantanderWebSite.errorReadingPreBookedCreditcardTransactions"), e);
                throw new ApplicationException(I18N.tr("SantanderWebSite.errorReadingPreBookedCreditcardTransactions"),
                        e);
            }
        }
        return transactions;
    }

    @Override
    public boolean isStillLoggedIn() throws WebSiteException {
        return new SantanderLoginPage(webClient).isLoggedIn();
    }

    @Override
    public void login(char[] password, String... loginParams) throws WebSiteException {
        // Login uses the stored customer number. The single parameter only serves as the key when
        // a cached password is revoked.
        if (loginParams.length != EXPECTED_LOGIN_PARAMS) {
            throw new WebSiteException(I18N.tr("AbstractWebSite.loginParameterNumberWrong"),
                    WebSiteExceptionTypes.LOGIN_ERROR);
        }

        try {
            LoginPage loginPage = new SantanderLoginPage(webClient);
            loginPage.login(userName, password);
        } catch (WebSiteException e) {
            if (e.getType().equals(WebSiteExceptionTypes.LOGIN_FAILED) || // problem with password
                    e.getType().equals(WebSiteExceptionTypes.LOGIN_ERROR) // maybe selection List Problem
            ) {
                // Only a login failure or login error removes the cached password. Other errors
                // keep it.
                PasswdCache.revoke("sandander", loginParams[0]);
            }
            // The password array is overwritten with spaces on the failure path as well as after a
            // successful login.
            Arrays.fill(password, ' ');
            throw e;
        }
        Arrays.fill(password, ' ');

        // construct the base URL for this session
        String actUrl = webClient.getCurrentUrl();
        // Keeps everything up to and including the first '#', e.g. "a/b#c" gives "a/b#". A URL
        // without '#' gives an empty baseUrl.
        baseUrl = actUrl.substring(0, actUrl.indexOf('#') + 1);
    }

    @Override
    public void logoff() throws WebSiteException {
        // Nothing is done when already logged out, and no cookies are saved.
        if (!isStillLoggedIn()) {
            return;
        }

        try {
            // The overlay can cover the button, so it is awaited before locating, and again after
            // scrolling, right before the click.
            SantanderWebSite.waitForLoadingOverlay(webClient);
            WebDriverWait wait = new WebDriverWait(webClient, Duration.ofSeconds(30));
            wait.until(ExpectedConditions.elementToBeClickable(By.className("loggedInHeader__logoutButton___1sduq")));
            WebElement logoffBtn = webClient.findElement(By.className("loggedInHeader__logoutButton___1sduq"));
            WebUtilsSelenium.scrollTo(webClient, logoffBtn);
            wait.until(ExpectedConditions.elementToBeClickable(logoffBtn));
            SantanderWebSite.waitForLoadingOverlay(webClient);
            logoffBtn.click();
            // Logout success is detected only by the localized confirmation text on the page. A
            // mismatch is logged, not thrown.
            String siteText = webClient.findElement(By.tagName("body")).getText();
            if (!siteText.contains(I18N.tr("SantanderWebSite.logoffSuccessful"))) {
                Logger.error(I18N.tr("AbstractWebSite.logoutFailed"));
            }
        } catch (NoSuchElementException e) {
            Logger.error(I18N.tr("AbstractWebSite.logoutFailed"), e);
        }
        // Cookies are saved even when the logout could not be confirmed.
        saveCookies("santander_cookies.dat");
    }

    /**
     * method to have the information from the last year when booking records,
     * statements and documents are loaded.
     */
    @Override
    protected Calendar getStartdate() {
        Calendar startCalendar = Calendar.getInstance();
        // Goes back 360 days, slightly less than a calendar year.
        startCalendar.add(Calendar.DAY_OF_YEAR, -360);
        return startCalendar;
    }

    protected boolean isSupporting(KontoType type) {
        return (KontoType.GIRO.equals(type) || KontoType.KREDITKARTE.equals(type));
    }

    /**
     * Run over the transactions and add saldo to the transactions. To do so start with the saldo
     * reported by the bank and subtract the transaction amount for each transaction.
     *
     * @param transactions
     * @throws ApplicationException
     */
    private void addSaldo(List<Umsatz> transactions) throws ApplicationException {
        try {
            // setScale(2) without a rounding mode throws ArithmeticException if the bank saldo has
            // more than two decimals. Each transaction gets the balance before subtracting its own
            // amount, so the list must be newest first. Example: saldo 100.00 with amounts -20.00
            // then 5.00 gives saldos 100.00 and 120.00.
            BigDecimal saldo = accountInfo.getSaldo().setScale(2);
            for (Umsatz transaction : transactions) {
                transaction.setSaldo(saldo.doubleValue());
                // new BigDecimal(double) keeps the exact binary value, so the amount is rounded
                // half-up to cents before subtracting.
                saldo = saldo.subtract(new BigDecimal(transaction.getBetrag()).setScale(2, RoundingMode.HALF_UP));
            }
        } catch (RemoteException e) {
            Logger.error(I18N.tr(I18N_ERROR_SETTING_SALDO), e);
            throw new ApplicationException(I18N.tr(I18N_ERROR_SETTING_SALDO), e);
        }
    }

    private void createClearingEntry(SantanderPdfExtractor extractor) {
        // Only the first call per run stores a clearing entry. A document rejected by the card
        // number check never reaches this call.
        if (firstPDF) {
            clearingEntry = extractor.getAusgleichsBuchung();
            firstPDF = false;
        }
    }

    /**
     * Finds the booked credit card transactions in the post box of the bank provided web site.
     * For each of these statement-pdfs the Pdf extractor of Santander will be used to get the
     * transactions.
     * The user may return with more than one credit card. So for each documents its card number will be extracted
     * at first. If it matches the provided card number the extraction will follow.
     * If not we will try the next one. If no document for the card number found the method will return an empty
     * List.
     *
     * @param cardNumber - the card number as a String
     * @return - the booked transactions as of the credit card
     */
    private List<Umsatz> getCreditCardBooked(String cardNumber) throws RemoteException, WebSiteException {
        List<Umsatz> transactions = new ArrayList<>();
        PostBoxPage<WebElement> postBoxPage = new SantanderPostBoxPage(webClient, accountInfo);
        while (postBoxPage.hasNextAccountSheet()) {
            try {
                Pair<Date, WebElement> document = postBoxPage.nextAccountSheet();
                // Stops at the first statement older than the last known transaction. Later
                // statements are not read.
                if (document.getKey().before(accountInfo.getLastTransactionDate())) {
                    Logger.debug(I18N.tr("TargoBankWebSiteTransactionsImpl.reachedLastPdf"));
                    break;
                }
                byte[] pdf = getAccountSeleniumSheetAsByteArray(document, webClient);
                SantanderPdfExtractor extractor = new SantanderPdfExtractor(pdf, cardNumber);

                Logger.debug(I18N.tr("AbstractWebSite.extractTransactions", cardNumber));
                List<PdfBuchung> buchungenPDF = extractor.getExtract();
                createClearingEntry(extractor);
                transactions.addAll(TransactionSaver.getTransactions(buchungenPDF));
            } catch (InvalidCardNumberException e) {
                Logger.warn(I18N.tr("SantanderWebSite.notMatchingCreditcradNumber") + e.getLocalizedMessage());
            }
        }
        return transactions;
    }

    /**
     * The values are the document type names stored in each MahoeAccountStatement.
     */
    public enum DocumentType {
        KARTENABRECHNUNG("Kartenabrechnung"),
        KONTOAUSZUG("Kontoauszug");

        private String value;

        DocumentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
