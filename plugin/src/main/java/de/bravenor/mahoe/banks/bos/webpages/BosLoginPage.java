/*
 * Logs into the web banking site with Selenium in three steps: user name, then password, then
 * waiting while the user completes the TAN step in the browser. login() first calls isLoggedIn(),
 * which reuses a running session and, when it finds one, moves the browser to the postbox page.
 * Stored cookies are read between two loads of the login page. After each submitted step, a wait
 * accepts either a success element or an error marker; checkUserName or checkPassword then turns
 * the error case into LOGIN_FAILED. Each wait allows up to 60 seconds.
 */
package de.bravenor.mahoe.banks.bos.webpages;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.SecureCharSequence;
import de.bravenor.mahoe.utils.SeleniumCookie;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.utils.WebUtilsSelenium;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.bravenor.mahoe.web.webpages.LoginPage;
import de.bravenor.mahoe.web.webpages.SeleniumWebPage;
import de.willuhn.logging.Logger;

import java.time.Duration;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Webseite in welcher Anmeldung an der BoS Website passiert.
 * 
 */
public class BosLoginPage extends SeleniumWebPage implements LoginPage {

    private static final String ID_CONTENT_FORM_PASSWORD = "contentForm:password";
    private static final String ID_CONTENT_FORM_ACCOUNT = "contentForm:Benutzerkennung";
    /**
     * The visibility of this logoff link is the test for an active session.
     */
    private static final String ID_HEADER_FORM_LOGOFF_LINK = "headerForm:logoff_link";

    public BosLoginPage(WebDriver driver) {
        super(driver);
    }
    
    @Override
    public boolean isLoggedIn() {
        // The result is true only when the current URL is on the banking host and the logoff link
        // exists and is displayed. A WebDriverException, such as one from a closed session, gives
        // false.
        boolean isLoggedIn = false;
        try {
            String url = driver.getCurrentUrl();
            if (url.contains("banking.bankofscotland.de") && this.elementExist(By.id(ID_HEADER_FORM_LOGOFF_LINK))) {
                WebElement logoff = driver.findElement(By.id(ID_HEADER_FORM_LOGOFF_LINK));
                isLoggedIn = logoff.isDisplayed();
                // As a side effect, a confirmed session sends the browser to the postbox page, so
                // callers find it there rather than on the page it was on before.
                if (isLoggedIn) {
                    driver.get("https://banking.bankofscotland.de/eBankingClient/pages/postbox/postbox.jsf");
                }
            }
        } catch (WebDriverException e) {
            Logger.debug("Selenium session already quited." + e.getLocalizedMessage());
        }
    
        return isLoggedIn;
    }

    @Override
    public void login(String login, char[] password) throws WebSiteException {

        if (isLoggedIn()) {
            return;
        }
        
        // This single 60-second wait is reused for every step below, including the manual TAN
        // entry.
        WebDriverWait waitLogin = new WebDriverWait(driver, Duration.ofSeconds(60));

        driver.get("https://banking.bankofscotland.de/eBankingClient/pages/login/login.jsf#login");
        waitLogin.until(ExpectedConditions.visibilityOfElementLocated(By.id(ID_CONTENT_FORM_ACCOUNT)));

        // cookie setzen
        SeleniumCookie.read(driver, "bos_cookies.dat");
        // The login page is loaded again after SeleniumCookie.read so that any cookies it set go
        // with the request. Selenium accepts cookies only for the domain currently loaded, which
        // is why the page is opened once before reading them.
        driver.get("https://banking.bankofscotland.de/eBankingClient/pages/login/login.jsf#login");
        waitLogin.until(ExpectedConditions.visibilityOfElementLocated(By.id(ID_CONTENT_FORM_ACCOUNT)));

        // Number Login
        Utils.waitIgnoreThreadInterrupts(1201);
        // After a pause of about 1.2 seconds, the 'weiter' button is found by its span text. If it
        // is missing, the login stops with LOGIN_ERROR.
        WebElement clickBtn = this.getSpanButton("weiter");
        if (clickBtn == null) {
            Logger.error(I18N.tr("LoginPage.loginBtnNotFound"));
            throw new WebSiteException(I18N.tr("LoginPage.loginBtnNotFound"), WebSiteExceptionTypes.LOGIN_ERROR);
        }

        WebElement userName = driver.findElement(By.id(ID_CONTENT_FORM_ACCOUNT));
        // Only the last four characters of the login are logged. A login shorter than four
        // characters is not shown.
        Logger.debug(
                "Setzte Benutzername auf: ****" + (login.length() >= 4 ? login.substring(login.length() - 4) : ""));
        // The field is cleared first so the login is not appended to text already in it.
        userName.clear();
        userName.sendKeys(login);

        // The button is scrolled into view before the click, since an element off screen may not
        // receive the click.
        WebUtilsSelenium.scrollTo(driver, clickBtn);

        clickBtn.click();

        // checkUserName
        waitLogin.until(ExpectedConditions.or(
                ExpectedConditions.textToBePresentInElementLocated(By.className("eb-login__headline"),
                        "Bitte verwenden Sie Ihren neuen Benutzernamen"),
                ExpectedConditions.textToBePresentInElementLocated(By.cssSelector(".form-error.text-left"),
                        "Der neue Benutzername besteht aus 10 Zeichen"),
                ExpectedConditions.presenceOfElementLocated(By.id(ID_CONTENT_FORM_PASSWORD))));

        // The wait above ends on any of three conditions: two messages about the new user name
        // format, or the password field. Only the password field counts as success; the messages
        // lead to LOGIN_FAILED. If none appears within 60 seconds, the wait throws a
        // TimeoutException instead.
        checkUserName();

        // Password Login
        WebElement passwd = driver.findElement(By.id(ID_CONTENT_FORM_PASSWORD));
        // wipe() is called in finally, so it runs even when sendKeys throws.
        SecureCharSequence securePW = new SecureCharSequence(password);
        try {
            passwd.sendKeys(securePW);
        } finally {
            securePW.wipe();
        }
        // The 'weiter' span is looked up again because the page now shows the password step.
        clickBtn = this.getSpanButton("weiter");
        if (clickBtn == null) {
            Logger.error(I18N.tr("LoginPage.nextBtnNotFound"));
            throw new WebSiteException(I18N.tr("LoginPage.nextBtnNotFound"), WebSiteExceptionTypes.LOGIN_ERROR);
        }

        WebUtilsSelenium.scrollTo(driver, clickBtn);
        clickBtn.click();

        // checkPassword
        waitLogin.until(ExpectedConditions.or(
                ExpectedConditions.presenceOfElementLocated(By.className("form-error")),
                ExpectedConditions.presenceOfElementLocated(By.id("contentForm:tanInput"))));

        // The wait above ends on either a form-error element or the TAN input, but only the TAN
        // input means the credentials were accepted.
        checkPassword();

        // warten, bis mTAN angekommen
        // Bis zu 1 Minute, siehe oben
        waitLogin
                .until(ExpectedConditions.presenceOfElementLocated(By.linkText("Abmelden")));
        
        // The wait for the 'Abmelden' link covers the time the user needs to enter the TAN. After
        // that, the logoff link id must also exist, otherwise the login is reported as incomplete.
        if (!elementExist(By.id(ID_HEADER_FORM_LOGOFF_LINK))) {
            throw new WebSiteException("MTAN-Eingabe fehlerhaft. Fertig einloggen und Synchronisation neu starten.",
                    WebSiteExceptionTypes.LOGIN_ERROR);
        }
    }
    
    private void checkPassword() throws WebSiteException {
        if (!elementExist(By.id("contentForm:tanInput"))) {
            throw new WebSiteException("Benutzerkennung oder Passwort falsch", WebSiteExceptionTypes.LOGIN_FAILED);
        }
    }

    private void checkUserName() throws WebSiteException {
        if (!elementExist(By.id(ID_CONTENT_FORM_PASSWORD))) {
            throw new WebSiteException("Benutzerkennung alt oder falsches Format",
                    WebSiteExceptionTypes.LOGIN_FAILED);
        }
    }

    /**
     * Returns the first span on the whole page whose trimmed text equals spanText, ignoring case.
     * Returns null for a null argument or when no span matches. The text of each span examined is
     * logged during the search.
     */
    private WebElement getSpanButton(String spanText) {
        if (spanText == null) {
            return null;
        }

        WebElement submitBtn = null;
        List<WebElement> spans = driver.findElements(By.tagName("span"));
        for (WebElement webElement : spans) {
            String text = webElement.getText().trim();
            Logger.debug(text);
            if (spanText.equalsIgnoreCase(text)) {
                submitBtn = webElement;
                break;
            }
        }

        return submitBtn;
    }

}
