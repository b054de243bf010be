/*
 * Logs into Santander online banking via Selenium and detects an existing session. login first
 * calls isLoggedIn, which on success also navigates to the start overview. Otherwise login loads
 * the form twice, around reading saved cookies. It then accepts a cookie banner if one is present,
 * fills customer number and password, and submits. It waits up to five minutes for either the
 * logged-in header or a form message. The outcome is judged from texts in the page source.
 */
package de.bravenor.mahoe.banks.santander.webpages;

import de.bravenor.mahoe.banks.santander.web.SantanderWebSite;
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
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class SantanderLoginPage extends SeleniumWebPage implements LoginPage {
  /**
   * Element ids of the customer-number and password inputs.
   */
  private static final String USER_ID = "alias";
  private static final String PASSWORD_ID = "password2";

  public SantanderLoginPage(final WebDriver driver) {
    super(driver);
  }

  /*
   * @see de.bravenor.mahoe.web.webpages.LoginPage#isLoggedIn()
   */
  @Override
  public boolean isLoggedIn() {
    // Detection is text-based: a santander.de URL whose page source contains Abmelden; as a side
    // effect a positive result navigates to the start overview.
    boolean isLoggedIn = false;
    try {
      final String url = this.driver.getCurrentUrl();
      if (url.contains("santander.de")) {
        final String check = this.driver.getPageSource();
        if (check.contains("Abmelden")) {
          isLoggedIn = true;

          // Start-Uebersicht aufrufen
          String callUrl = "https://meine.santander.de/olb/#/";
          this.driver.get(callUrl);
          // Warten, bis keine Loading-Overlay mehr aktiv ist
          SantanderWebSite.waitForLoadingOverlay(this.driver);
        }
      }
    } catch (WebDriverException e) {
      // A driver whose session has ended throws WebDriverException, which is treated as not logged
      // in.
      Logger.debug("Selenium session already quited." + e.getLocalizedMessage());
    }

    return isLoggedIn;
  }

  /*
   * @see de.bravenor.mahoe.web.webpages.LoginPage#login(java.lang.String, char[])
   */
  @Override
  public void login(final String login, final char[] password) throws WebSiteException {
    if (!this.isLoggedIn()) {
      final WebDriverWait waitLogin = new WebDriverWait(this.driver, Duration.ofSeconds(60));
      final String loginUrl = "https://meine.santander.de/olb";
      this.driver.get(loginUrl);

      // Warten, bis die UserID-Eingabezeile erschienen ist
      waitLogin.until(ExpectedConditions.visibilityOfElementLocated(By.id(USER_ID)));

      // Read cookies and reload URL
      SeleniumCookie.read(this.driver, "santander_cookies.dat");
      // The reload after SeleniumCookie.read makes the request again with the cookies read from
      // the file in place.
      this.driver.get(loginUrl);

      // Warten, bis die UserID-Eingabezeile erschienen ist
      waitLogin.until(ExpectedConditions.visibilityOfElementLocated(By.id(USER_ID)));

      // Runs after the form is visible and before the button search, inputs and click.
      checkCookieWarning();

      // Anmelde-Button suchen
      final WebElement submitBtn = getSubmmitButton();
      // Without a button labelled Einloggen the form cannot be submitted, so login fails with
      // LOGIN_ERROR.
      if (null == submitBtn) {
        Logger.error(I18N.tr("LoginPage.loginBtnNotFound"));
        throw new WebSiteException(I18N.tr("LoginPage.loginBtnNotFound"), WebSiteExceptionTypes.LOGIN_ERROR);
      }

      // UserId und PIN besorgen
      final WebElement alias = this.driver.findElement(By.id(USER_ID));
      final WebElement passwd = this.driver.findElement(By.id(PASSWORD_ID));

      Logger.debug("Setzte Kundenummer auf: ****" + login.substring(login.length() - 4));
      alias.sendKeys(login);

      // Setzen des Passworts somewhat secured
      SecureCharSequence securePW = new SecureCharSequence(password);
      passwd.sendKeys(securePW);
      // The sequence is wiped right after sendKeys, its only use.
      securePW.wipe();

      // Anmelde-Button scrollen und anklicken
      WebUtilsSelenium.scrollTo(this.driver, submitBtn);
      submitBtn.click();

      // Warten bis keine Loading-Overlay mehr aktiv ist
      SantanderWebSite.waitForLoadingOverlay(this.driver);

      // wait for a TAN ...
      final WebDriverWait waitTan = new WebDriverWait(this.driver, Duration.ofSeconds(300));
      // Waits up to 300 seconds for a TAN confirmation; ends on the logout button or a form
      // message, otherwise a TimeoutException propagates.
      waitTan.until(ExpectedConditions.or(ExpectedConditions.presenceOfElementLocated(By.className("loggedInHeader__logoutButton___1sduq")),
          ExpectedConditions.presenceOfElementLocated(By.className("formMessage__formMessage___1nrJ8"))));

      // ... or error message on screen
      final String check = this.driver.getPageSource();
      // Wrong credentials are recognised by their message and reported as LOGIN_FAILED; any other
      // page without Finanzübersicht is a LOGIN_ERROR.
      if (check.contains("Ihr Login war nicht erfolgreich.")) {
        throw new WebSiteException(I18N.tr("Login.wrongCredentials"), WebSiteExceptionTypes.LOGIN_FAILED);
      } else if (!check.contains("Finanzübersicht")) {
        // Ohne Finanzuebersicht ist die Anmeldung fehlgeschlagen
        throw new WebSiteException(I18N.tr("TargoBankWebSite.loginFailed"), WebSiteExceptionTypes.LOGIN_ERROR);
      }
    }
  }

  private void checkCookieWarning() {
    // Cookie Warning found and confirmed
    Utils.waitIgnoreThreadInterrupts(2000);
    // After a fixed two-second pause, the accept button is searched in the host's shadow root,
    // reached through JavaScript because findElement does not enter shadow DOM; each missing step
    // returns quietly.
    List<WebElement> shadowHosts = driver.findElements(By.id("usercentrics-root"));
    if (shadowHosts.isEmpty())
      return;
    WebElement shadowHost = shadowHosts.get(0);
    WebElement ele = (WebElement) ((JavascriptExecutor) driver)
        .executeScript("return arguments[0].shadowRoot && arguments[0].shadowRoot.children[0]", shadowHost);
    if (ele == null)
      return;
    List<WebElement> cookieBtn = ele.findElements(By.xpath("//*[@data-testid='uc-accept-all-button']"));

    if (!cookieBtn.isEmpty())
      cookieBtn.get(0).click();

  }

  /**
   * Returns the first button whose trimmed text equals Einloggen ignoring case, or null when none
   * does.
   */
  private WebElement getSubmmitButton() {
    WebElement submitBtn = null;
    final List<WebElement> buttons = driver.findElements(By.tagName("button"));
    for (final WebElement webElement : buttons) {
      final String text = webElement.getText().trim();
      Logger.debug(text);
      if ("Einloggen".equalsIgnoreCase(text)) {
        submitBtn = webElement;
        break;
      }
    }
    return submitBtn;
  }
}
