/*
 * Drives the Bank of Scotland online banking through a Selenium WebDriver held by the base class.
 * One static instance is kept per customer number. getInstance reuses it and refreshes the last
 * transaction date and IBAN when the Konto has the same customer number, and builds a new one
 * otherwise. After login through BosLoginPage, account details, booked transactions and statement
 * PDFs are read by separate page objects and the statement finder, all working on the shared
 * driver and accountInfo. logoff clicks the sign-out link unless stay-logged-in is set, then saves
 * cookies to the bank's cookie file.
 */
package de.bravenor.mahoe.banks.bos.web;

import de.bravenor.mahoe.banks.bos.BankOfScotland;
import de.bravenor.mahoe.banks.bos.webpages.BosDetailsPage;
import de.bravenor.mahoe.banks.bos.webpages.BosLoginPage;
import de.bravenor.mahoe.banks.bos.webpages.BosTransactionPage;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.PasswdCache;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.AbstractSeleniumWebSite;
import de.bravenor.mahoe.web.MahoeKontoauszugPDF;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.bravenor.mahoe.web.webpages.LoginPage;
import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchSessionException;
import org.openqa.selenium.SessionNotCreatedException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Implementierung der Verbindung zur Bank of Scotland.
 */
public final class BosWebSite extends AbstractSeleniumWebSite<BosWebAccountInformation, BosBankMessages> {

    /**
     * Hier wird das Singleton abgelegt.
     */
    private static BosWebSite webSite;

    /**
     * Mahoe und HBCI erlauben mehrere Konten für eine Bank / BLZ.
     * Ich verwalte nur eine Instanz mit Zugangsdaten. Diese wird
     * in {@link #webSite} abgelegt.
     */
    private final String userName;

    /**
     * Initialisiert die Instanz und liefert diese zurück. Wenn konto.getKundennummer
     * nicht mit {@link #userName} übereinstimmt, dann wird eine neue
     * Instanz erzeugt und dann zurück geliefert.
     *
     * @return BosWebSite.
     */
    public static BosWebSite getInstance(final Konto konto) throws WebSiteException, ApplicationException {
        String userName = null;
        try {
            // If the remote read fails, it becomes an ApplicationException with the missing-login
            // message.
            userName = konto.getKundennummer();
        } catch (final RemoteException e) {
            final String msg = I18N.tr("AbstractWebSite.loginMissing");
            Logger.error(msg, e);
            throw new ApplicationException(msg, e);
        }

        // There are three cases: no instance yet, the same customer number (reuse the instance and
        // refresh the per-Konto data), or another customer number (replace the singleton).
        if (webSite == null) {
            webSite = new BosWebSite(konto, userName);
        } else if (webSite.userName.equals(userName)) {
            // Recomputed from this Konto and the start date, because the reused instance may have
            // served another Konto with the same customer number.
            final Date lastTransacDate = Utils.getLastUmsatzDate(konto, webSite.getStartdate());
            webSite.accountInfo.setLastTransactionDate(lastTransacDate);
            try {
                webSite.accountInfo.setIban(konto.getIban());
            } catch (final RemoteException e) {
                // Unlike in the constructor, an IBAN read failure here is only logged, and the
                // previous IBAN stays in accountInfo.
                Logger.error("IBAN Read error - should not happen", e);
            }
        } else {
            // Replaces the singleton, so only one customer's instance is held at a time.
            webSite = new BosWebSite(konto, userName);
        }

        return webSite;
    }

    /**
     * Privater Konstruktor. Verhindert Instanziierung.
     */
    private BosWebSite(final Konto konto, final String accountName) throws WebSiteException, ApplicationException {
        super(konto);

        userName = accountName;
        try {
            // If the IBAN cannot be read, construction fails with an ApplicationException.
            accountInfo.setIban(konto.getIban());
        } catch (final RemoteException e) {
            final String msg = I18N.tr("BankWebSite.readAccountInfoFailed");
            Logger.error(msg, e);
            throw new ApplicationException(msg, e);
        }
    }

    @Override
    protected Calendar getStartdate() {
        // Year 2016 and month 0, which is January because Calendar months are zero-based, on day
        // 1. The current time of day is kept because set(year, month, day) leaves the hour fields
        // untouched.
        final Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(2016, 0, 1);
        return startCalendar;
    }

    @Override
    public void createSepaTransfer(final AuslandsUeberweisung aUeberweisung) throws WebSiteException, ApplicationException {
        // TODO
    }

    @Override
    public BosWebAccountInformation getAccountInformation() throws WebSiteException, ApplicationException {

        // Each value is read from the details page. accountInfo is updated in place and returned,
        // so callers share this same object.
        final BosDetailsPage detailsPage = new BosDetailsPage(webClient, accountInfo);
        accountInfo.setSaldo(detailsPage.getSaldo());
        accountInfo.setComment(detailsPage.getProductDescription());
        accountInfo.setBic(detailsPage.getBIC());

        return accountInfo;
    }

    @Override
    public List<MahoeKontoauszugPDF> getAccountSheets(final BosWebAccountInformation accountInfo) throws WebSiteException {
        // Checks the driver first, as the other Selenium operations here do.
        checkSeleniumDriverSet(webClient);
        // The cut-off date comes from the method parameter accountInfo, which shadows the field of
        // the same name.
        final BosAccountStatementFinder accountSheets = new BosAccountStatementFinder(accountInfo, webClient);
        accountSheets.findStatements();
        return accountSheets.getSheets();
    }

    @Override
    public List<Umsatz> getBookedTransactions() throws WebSiteException, ApplicationException {
        checkSeleniumDriverSet(webClient);
        final BosTransactionPage bosTransactionPage = new BosTransactionPage(webClient, accountInfo);
        // Only transactions from the last known transaction date onward are requested.
        return bosTransactionPage.getTransactions(accountInfo.getLastTransactionDate());
    }

    @Override
    public List<Umsatz> getPreBookedTransactions() throws WebSiteException, ApplicationException {
        // Pre-booked transactions are not read. A fresh empty list is returned.
        return new ArrayList<Umsatz>();
    }

    @Override
    public boolean isStillLoggedIn() throws WebSiteException {
        checkSeleniumDriverSet(webClient);
        // Stays empty when a wait times out or the session is gone, so the check below then
        // returns false.
        String check = "";
        final WebDriverWait wait = new WebDriverWait(webClient, Duration.ofSeconds(2));
        try {
            // Switches back to the top document first, because an earlier call may have left the
            // driver inside a frame.
            webClient.switchTo().defaultContent();
            // Waits up to two seconds each for the top frame and for the continue button. Only
            // after both does it read the page source.
            wait.until(ExpectedConditions.frameToBeAvailableAndSwitchToIt(By.name("frame_top")));
            wait.until(ExpectedConditions.elementToBeClickable(By.name("btnContinue")));
            check = webClient.getPageSource();
        } catch (TimeoutException | NoSuchSessionException | SessionNotCreatedException e) {
            Logger.debug("Timeout aufgetretten --> also nicht angemeldet.");
        }

        // Counts as logged in when the frame's source contains the sign-out text "Abmelden".
        return check.contains("Abmelden");
    }

    @Override
    public void login(final char[] password, final String... loginParams) throws WebSiteException {
        checkSeleniumDriverSet(webClient);
        Logger.debug("Starte mit Login für Benutzername {0}" + userName);

        // Only the password is needed. Any extra login parameter is reported as a login error.
        if (loginParams.length != 0) {
            throw new WebSiteException(I18N.tr("AbstractWebSite.loginParameterNumberWrong"), WebSiteExceptionTypes.LOGIN_ERROR);
        }
        try {
            final LoginPage loginPage = new BosLoginPage(webClient);
            loginPage.login(userName, password);
        } catch (final WebSiteException e) {
            // Only login failures and login errors revoke the cached password. Other failure types
            // keep it.
            if (e.getType().equals(WebSiteExceptionTypes.LOGIN_FAILED) || e.getType().equals(WebSiteExceptionTypes.LOGIN_ERROR)) {
                PasswdCache.revoke(BankOfScotland.NAME, userName);
            }
            // The password is overwritten with spaces on the failure path here and on the success
            // path below.
            Arrays.fill(password, ' ');
            throw e;
        }
        Arrays.fill(password, ' ');
    }

    @Override
    public void logoff() throws WebSiteException {
        // With stay-logged-in set, the session is left open. Cookies are written to the bank's
        // cookie file in both cases.
        if (!accountInfo.isStayLoggedIn()) {
            checkSeleniumDriverSet(webClient);
            final WebElement logoff = webClient.findElement(By.linkText("Abmelden"));
            logoff.click();
        }
        saveCookies(BankOfScotland.COOKIE_FILE);
    }

}
