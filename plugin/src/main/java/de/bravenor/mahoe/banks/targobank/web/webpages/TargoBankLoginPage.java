/*
 * Logs in to the bank's web portal with Selenium and reports whether a session is already active.
 * Login opens the authentication page and dismisses the cookie banner if present. It then types
 * the credentials into the form. It waits up to five minutes for either the home board or a
 * forwarding link, which gives time for a TAN confirmation. It follows the forwarding link if
 * shown and checks the page text for success. A successful login discards the cached post box page
 * so that it is rebuilt for the new session.
 */
package de.bravenor.mahoe.banks.targobank.web.webpages;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.SecureCharSequence;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.bravenor.mahoe.web.webpages.LoginPage;
import de.bravenor.mahoe.web.webpages.SeleniumWebPage;
import de.willuhn.logging.Logger;

import java.time.Duration;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class TargoBankLoginPage extends SeleniumWebPage implements LoginPage {

    /**
     * Id of the forwarding link that can appear after the credentials are sent; both the wait in
     * login() and checkForForward() use it.
     */
    private static final String ID_FOR_NEXT_BUTTON = "C:P:F1_1.R2:link";

    public TargoBankLoginPage(WebDriver driver) {
        super(driver);
    }

    /**
     * Reports a session when the current URL is on the bank's domain and the logout element
     * exists. In that case the home page is reloaded as a side effect. A dead Selenium session
     * raises WebDriverException, which is logged and reported as not logged in.
     */
    @Override
    public boolean isLoggedIn() {
        boolean isLoggedIn = false;
        try {
            String url = driver.getCurrentUrl();
            if (url.contains("targobank.de")) {
                if (elementExist(By.id("ei_tpl_ident_logout_title"))) {
                    isLoggedIn = true;
                    // reload Page
                    driver.get("https://www.targobank.de/de/banque/pageaccueil.html");
                }
            }
        } catch (WebDriverException e) {
            Logger.debug("Selenium session already quited." + e.getLocalizedMessage());
        }
        return isLoggedIn;
    }


    @Override
    public void login(String login, char[] password) throws WebSiteException {

        // Two waits are used: ten seconds for ordinary page elements and 300 seconds wherever a
        // TAN confirmation may hold up the flow.
        WebDriverWait waitNormal = new WebDriverWait(driver, Duration.ofSeconds(10));
        WebDriverWait waitTan = new WebDriverWait(driver, Duration.ofSeconds(300));

        driver.get("https://www.targobank.de/de/identification/authentification.html");

        checkCookieWarning();

        // The portal may redirect to an older login page. That page is recognised by its URL and
        // needs its own login and TAN step before the regular form appears.
        boolean isOldPage = driver.getCurrentUrl().contains("login.html");

        if (isOldPage) {
            Logger.debug("Still in old login...");

            // Wir haben hier eine alte Seite.
            WebElement loginBtn = waitNormal.until(ExpectedConditions.elementToBeClickable(By.id("login-submit")));

            // Enter Username and Password
            WebElement user = driver.findElement(By.name("_cm_user"));
            user.sendKeys(login);

            WebElement pwd = driver.findElement(By.name("_cm_pwd"));
            SecureCharSequence securePW = new SecureCharSequence(password);
            pwd.sendKeys(securePW);
            // wipe() runs only after sendKeys has returned, because the field reads the characters
            // during that call.
            securePW.wipe();

            loginBtn.click();

            // Wir hängen hier fest bis zur TAN Eingabe.
            waitTan.until(ExpectedConditions.presenceOfElementLocated(By.id("e_menuLevel1")));

            // After the old login, this link leads on to the regular login form handled below.
            WebElement nextLink = driver.findElement(By.id("C:P:F_0.R1:link"));
            nextLink.click();

        }

        WebElement loginBtn = waitNormal.until(ExpectedConditions.elementToBeClickable(By.id("login-submit")));

        // Enter Username and Password
        WebElement user = driver.findElement(By.name("_cm_user"));
        user.sendKeys(login);

        WebElement pwd = driver.findElement(By.name("_cm_pwd"));
        SecureCharSequence securePW = new SecureCharSequence(password);
        pwd.sendKeys(securePW);
        securePW.wipe();

        loginBtn.click();

        // Ist das Login direkt durchgegangen oder TAN nötig
        waitTan.until(ExpectedConditions.or(ExpectedConditions.presenceOfElementLocated(By.id("I0:homepage:BoardRoot")),
                ExpectedConditions.presenceOfElementLocated(By.id(ID_FOR_NEXT_BUTTON))));

        checkForForward();

        // Check if Login has failed. Should be Page "Ihr Kundenbereich".
        String check = driver.getPageSource();
        // A page without the customer area text counts as a failed login. The check for wrong
        // credentials below is reached only when that text is present.
        if (!check.contains("Ihr Kundenbereich")) {
            throw new WebSiteException(I18N.tr("TargoBankWebSite.loginFailed"), WebSiteExceptionTypes.LOGIN_ERROR);
        }
        if (check.contains("Die von Ihnen eingegebenen Daten sind falsch. Bitte versuchen Sie es erneut.")) {
            Logger.warn(I18N.tr("TargoBankWebSite.loginDataWrong"));
            throw new WebSiteException(I18N.tr("TargoBankWebSite.loginDataWrong"), WebSiteExceptionTypes.LOGIN_FAILED);
        }

        // Drops the post box page built for an earlier session, so its next use opens the
        // documents again.
        TargoBankPostBoxPage.cleanInstance();

    }


    /**
     * Weiteres Fenster für Cookie Warnung schließen.
     *
     */
    private void checkCookieWarning() {

        // findElements returns an empty list instead of throwing, so a page without the cookie
        // banner passes without error.
        if (!driver.findElements(By.id("acceptAllCookiesButton")).isEmpty()) {
            WebElement cookieWarning = driver.findElement(By.id("acceptAllCookiesButton"));
            cookieWarning.click();
        }
    }

    /**
     * Weiteres Fenster für Forwarding schließen.
     *
     */
    private void checkForForward() {
        // Uses the same empty-list test as checkCookieWarning, so the click happens only when the
        // forwarding link exists.
        if (!driver.findElements(By.id(ID_FOR_NEXT_BUTTON)).isEmpty()) {
            WebElement forwardBtn = driver.findElement(By.id(ID_FOR_NEXT_BUTTON));
            forwardBtn.click();
        }
    }

}
