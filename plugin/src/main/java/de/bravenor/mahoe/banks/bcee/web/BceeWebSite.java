package de.bravenor.mahoe.banks.bcee.web;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.HtmlButton;
import com.gargoylesoftware.htmlunit.html.HtmlDivision;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSpan;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTextInput;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.AbstractWebSite;
import de.bravenor.mahoe.web.MahoeKontoauszugPDF;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Scrapes the bank's online banking with HtmlUnit. Only one instance exists at a time, and it is
 * bound to one luxTrustUserId, so its web client and login session are shared by every account of
 * that user.
 */
public final class BceeWebSite extends AbstractWebSite<WebClient, BceeWebAccountInformation, BceeBankMessages>
{
  /**
   * The single cached instance. It is replaced whenever getInstance is called for a different user
   * id.
   */
  private static BceeWebSite webSite = null;

  private final String luxTrustUserId;
  private final BceeWebSiteTransactionsImpl transImpl;

  /**
   * Liefert die Instanz für das übergebene Konto. Gibt es noch keine Instanz oder gehört die vorhandene
   * Instanz zu einer anderen luxTrustUserId, wird eine neue Instanz erzeugt und zurückgegeben. Gehört sie zur
   * selben luxTrustUserId, werden das Konto und das Datum des letzten Umsatzes aktualisiert, die bereits geladenen Umsätze
   * werden verworfen und die vorhandene Instanz wird zurückgegeben.
   * 
   * @param konto
   *          Das Konto, dessen Kundennummer als LuxTrust User ID verwendet wird
   * @throws WebSiteException
   *           Wenn die Instanz nicht erzeugt werden kann
   * @throws ApplicationException
   *           Wenn die Kundennummer des Kontos nicht gelesen werden kann
   */
  public static BceeWebSite getInstance(final Konto konto) throws WebSiteException, ApplicationException
  {
    String luxTrustUser = null;
    try
    {
      luxTrustUser = konto.getKundennummer();
    }
    catch (final RemoteException e)
    {
      final String msg = I18N.tr("BceeWebSite.loginMissing");
      Logger.error(msg, e);
      throw new ApplicationException(msg, e);
    }
    if (webSite == null)
    {
      webSite = new BceeWebSite(konto, luxTrustUser);
    }
    else
    {
      // Same user: the instance, web client and session are kept. The account and its last
      // transaction date are updated and the transaction cache is dropped, so the next booked or
      // pre-booked request downloads again.
      if (webSite.luxTrustUserId.equals(luxTrustUser))
      {
        final Date lastTransacDate = Utils.getLastUmsatzDate(konto, webSite.getStartdate());
        webSite.accountInfo.setLastTransactionDate(lastTransacDate);
        webSite.accountInfo.setKonto(konto);
        webSite.transImpl.clear();
      }
      else
      {
        final BceeWebSite oldSite = webSite;
        webSite = new BceeWebSite(konto, luxTrustUser);
        oldSite.getWebClient().close();
      }
    }
    return webSite;
  }

  /**
   * Assigns the inherited webClient field. Each new instance starts with a fresh client and
   * therefore without a session.
   */
  private BceeWebSite(final Konto konto, final String luxTrustUserId) throws WebSiteException
  {
    super(konto);
    this.luxTrustUserId = luxTrustUserId;
    webClient = BceeWebSiteUtils.getWebClient();
    transImpl = new BceeWebSiteTransactionsImpl();
  }

  @Override
  public void createSepaTransfer(final AuslandsUeberweisung aUeberweisung)
      throws WebSiteException, ApplicationException
  {
    // nicht implementiert
  }

  /**
   * Läd von der Webseite den Kontostand und weitere Kontodaten (Kreditlinie und Zinssatz). Diese werden in
   * der Klasse BceeWebAccountInformation abgespeichert.
   * 
   * @throws WebSiteException
   *           Wenn das Konto nicht geöffnet werden kann
   * @throws ApplicationException
   *           Wenn das Konto nicht geöffnet werden kann
   */
  @Override
  public BceeWebAccountInformation getAccountInformation() throws WebSiteException, ApplicationException
  {
    HtmlPage page = BceeWebSiteUtils.openAccount(webClient, accountInfo);
    // The element id contains an umlaut and must match the page exactly. The positional XPath
    // below ties the balance lookup to the current page layout.
    final DomElement accountDiv = page.getElementById("content-own-LIQUIDITÄT");
    final HtmlSpan saldoAmount = (HtmlSpan) accountDiv.getFirstByXPath("div/div[3]/div/span");
    final String saldo = saldoAmount.getTextContent();
    // The balance is stored before the details modal is opened. If opening the modal fails, the
    // method still returns with an updated balance.
    accountInfo.setSaldo(Utils.convertStringToBigDecimal(saldo));
    final HtmlElement actInfo = (HtmlElement) page.getElementById("accountInformationButton");
    try
    {
      // The value returned here is the number of background jobs still pending after one second.
      // It serves as the baseline for the wait loop below.
      int scriptCount1 = page.getWebClient().waitForBackgroundJavaScript(1000);
      Logger.debug("scriptCount1: " + scriptCount1);
      page = actInfo.click();
      int scriptCount2 = page.getWebClient().waitForBackgroundJavaScriptStartingBefore(1000);
      Logger.debug("scriptCount2: " + scriptCount2);
      // Waits at most 10 further rounds of one second each. The loop stops as soon as the number
      // of pending jobs is no longer above the baseline.
      int maxLoopCounter = 10;
      do
      {
        --maxLoopCounter;
        scriptCount2 = page.getWebClient().waitForBackgroundJavaScript(1000);
        Logger.debug("scriptCount2: " + scriptCount2);
      }
      while (maxLoopCounter > 0 && scriptCount2 > scriptCount1);
      final HtmlDivision actInfoDiv = (HtmlDivision) page.getElementById("accountInformationModal");
      // Credit limit and interest rate are read only if the modal shows its heading. Otherwise the
      // previous values in accountInfo stay unchanged.
      if (actInfoDiv.asText().contains("Kontoinformationen"))
      {
        final HtmlTable actInfoTbl = (HtmlTable) actInfoDiv.getFirstByXPath("div/div/div[2]/table");
        // Zero-based row 4, cell 1 holds the credit limit, and row 5 holds the interest rate.
        String credit = actInfoTbl.getRow(4).getCell(1).asText();
        accountInfo.setCreditLimit(Utils.convertStringToDouble(credit));
        String interest = actInfoTbl.getRow(5).getCell(1).asText();
        // Removes the percent sign and all spaces, so "3,50 %" becomes "3,50" before it is
        // converted.
        interest = interest.replaceAll("%", "").replaceAll(" ", "");
        accountInfo.setInterestRate(Utils.convertStringToDouble(interest));
      }
    }
    catch (final IOException e)
    {
      // An IOException is only logged, so the caller still receives accountInfo.
      Logger.error(I18N.tr("BceeWebSite.errorOpeningAccountDetails"), e);
    }
    return accountInfo;
  }

  /**
   * Nicht implementiert, weil nicht unterstützt.
   * 
   * @param accountInfo
   *          Ohne Wirkung
   * @throws WebSiteException
   *           Immer, da der PDF Download nicht unterstützt wird
   * @return Kann nicht zurückgeliefert werden
   */
  @Override
  public List<MahoeKontoauszugPDF> getAccountSheets(final BceeWebAccountInformation accountInfo)
      throws WebSiteException
  {
    throw new WebSiteException(I18N.tr("AbstractWebSite.pdfDownloadNotSupported"),
        WebSiteExceptionTypes.OPERATION_NOT_SUPPORTED);
  }

  /**
   * Liefert die schon gebuchten Umsätze zurück. Wenn das Objekt allTransactions leer is, wird die Methode
   * getTransactions ausgeführt, welche alle Umsätze zurückliefert. Hat der Umsatz einen Kommentar, so wird der
   * Umsatz in einer Liste gesammelt und diese zurückgeliefert.
   * 
   * @throws WebSiteException
   *           Wenn eine Web Ausnahme oder eine RemoteException auftrat
   * @return Liste mit Umsätzen oder eine leere Liste
   */
  @Override
  public List<Umsatz> getBookedTransactions() throws WebSiteException, ApplicationException
  {
    return transImpl.getBookedTransactions(webClient, accountInfo);
  }

  /**
   * Liefert die nicht gebuchten Umsätze zurück. Wenn das Objekt allTransactions leer is, wird die Methode
   * getTransactions ausgeführt, welche alle Umsätze zurückliefert. Hat der Umsatz keinen Kommentar, so wird der
   * Umsatz in einer Liste gesammelt und diese zurückgeliefert.
   * 
   * @throws WebSiteException
   *           Wenn eine Web Ausnahme oder eine RemoteException auftrat
   * @return Liste mit Umsätzen oder eine leere Liste
   */
  @Override
  public List<Umsatz> getPreBookedTransactions() throws WebSiteException, ApplicationException
  {
    return transImpl.getPreBookTransactions(webClient, accountInfo);
  }

  /**
   * Prüft, ob die Sitzung noch aktiv ist. Läd dazu die Startseite und prüft ob der Satz "Meine persönlichen
   * Konten" enthalten ist.
   * 
   * @return true wenn die abgefragte Seite diesen Satz enthält, false sonst oder wenn die Seite nicht geladen
   *         werden konnte.
   * @throws WebSiteException
   *           Wird hier nicht geworfen
   */
  @Override
  public boolean isStillLoggedIn() throws WebSiteException
  {
    boolean isStillLoggedin = false;
    try
    {
      // The marker text checked below is in German. This check therefore relies on the German
      // language that getLoginPage selected.
      final HtmlPage page = webClient.getPage("https://bcee.snet.lu/SNET4");
      Logger.debug(page.asText());
      if (page.asText().contains("Meine persönlichen Konten"))
      {
        isStillLoggedin = true;
      }
    }
    catch (FailingHttpStatusCodeException | IOException e)
    {
      Logger.error(I18N.tr("BceeWebSite.connectionCheckFailed"), e);
    }
    return isStillLoggedin;
  }

  @Override
  public void login(final char[] password, final String... loginParams) throws WebSiteException
  {
    Logger.debug(I18N.tr("BceeWebSite.startLogin") + luxTrustUserId);
    // The single login parameter is the OTP, which is typed into the "otp" field.
    if (loginParams.length != 1)
      throw new WebSiteException(I18N.tr("BceeWebSite.loginParameterCountWrong"),
          WebSiteExceptionTypes.LOGIN_ERROR);
    HtmlPage page = getLoginPage();
    Logger.debug("Inspiziere Webseite und hole Formularfelder");
    final DomElement userIdInput = page.getElementById("user-id");
    final DomElement passwortInput = page.getElementById("password");
    final DomElement otpInput = page.getElementById("otp");

    Logger.info(I18N.tr("BceeWebSite.setLoginData") + luxTrustUserId);
    ((HtmlTextInput) userIdInput).setValueAttribute(luxTrustUserId);
    try
    {
      ((HtmlInput) passwortInput).focus();
      for (final char c : password)
      {
        page = (HtmlPage) ((HtmlInput) passwortInput).type(c);
      }
      ((HtmlInput) otpInput).focus();
      for (final char c : loginParams[0].toCharArray())
      {
        page = (HtmlPage) ((HtmlInput) otpInput).type(c);
      }
      // The submit control is the second button in the nested fieldset. This absolute XPath breaks
      // if the form layout changes.
      final HtmlButton submit = (HtmlButton) page.getFirstByXPath(
          "/html/body/div/div/div/div/fieldset/fieldset/div/button[2]");
      page = submit.click();
    }
    catch (final IOException e)
    {
      Logger.error(I18N.tr("BceeWebSite.settingDataFailed"), e);
      throw new WebSiteException(I18N.tr("BceeWebSite.settingDataFailed"),
          WebSiteExceptionTypes.LOGIN_FAILED, e);
    }
    // Must run on the page returned by the submit click, because only that page shows either an
    // error text or the account list.
    checkLogin(page);
  }

  /**
   * Geht einfach ohne Logout von der Webseite.
   */
  @Override
  public void logoff()
  {
    Logger.info("Schließe Bankverbindung. (Noch nicht implementiert)");
  }

  @Override
  protected Calendar getStartdate()
  {
    // setzt Datum auf 23 Monate zurück.
    final Calendar startCalendar = Calendar.getInstance();
    // Example: called in March of year Y, the start date is in April of year Y-2.
    startCalendar.add(Calendar.MONTH, -23);
    return startCalendar;
  }

  @Override
  protected WebClient getWebClient()
  {
    return webClient;
  }

  /**
   * Wertet die mitgegebene Seite aus und untersucht, welche Fehlernachricht enthalten sein könnte. Wenn es
   * sich um einen Fehler handelt, wird die Methode abgebrochen. Wenn sich kein Fehler aus dem Text ableiten
   * lässt, wird geprüft ob die erwartete Nachricht enthalten ist. Wenn nicht, wird eine nicht spezifizierbare
   * WebSiteException geworfen.
   * 
   * @param page
   *          Die geöffnete Webseite
   * @throws WebSiteException
   *           Eine spezifizierte WebSiteException oder eine allgemeine Exception, wenn von einem Fehlverhalten
   *           auszugehen ist
   */
  private void checkLogin(final HtmlPage page) throws WebSiteException
  {
    // The known error texts are checked first, in this order, and the first match throws. Only
    // when none match does the IBAN decide success. All texts are the German versions.
    final String pageText = page.asText();
    Logger.debug(pageText);

    if (pageText.contains("fen Sie die Eingabe der User ID"))
    {
      throwLoginFailedException(I18N.tr("BceeWebSite.idInvalidText"), WebSiteExceptionTypes.LOGIN_FAILED);
    }
    else if (pageText.contains("fen Sie Ihr pers"))
    {
      throwLoginFailedException(I18N.tr("BceeWebSite.passwordInvalid"), WebSiteExceptionTypes.LOGIN_FAILED);
    }
    else if (pageText.contains("LuxTrust Passwort sind unzutreffend"))
    {
      throwLoginFailedException(I18N.tr("BceeWebSite.idOrPasswordMalformed"),
          WebSiteExceptionTypes.LOGIN_FAILED);
    }
    else if (pageText.contains("OTP (6 Zeichen)"))
    {
      throwLoginFailedException(I18N.tr("BceeWebSite.otpInvalid"), WebSiteExceptionTypes.LOGIN_FAILED);
    }
    else if (pageText.contains("Ein paar Daten sind nicht korrekt"))
    {
      throwLoginFailedException(I18N.tr("BceeWebSite.dataIncorrect"), WebSiteExceptionTypes.LOGIN_FAILED);
    }
    try
    {
      // The IBAN must appear in the page text in exactly the form Utils.ibanFormater produces. If
      // it is absent, the login counts as failed for an unknown reason.
      final String iban = Utils.ibanFormater(accountInfo.getKonto().getIban());
      if (pageText.contains(iban))
      {
        Logger.info(I18N.tr("BceeWebSite.loginSuccessful"));
      }
      else
      {
        throwLoginFailedException(I18N.tr("BceeWebSite.loginFailedunknownReason"),
            WebSiteExceptionTypes.LOGIN_FAILED);
      }
    }
    catch (final RemoteException e)
    {
      final String msg = I18N.tr("BceeWebSite.errorReadingAccountIban");
      Logger.error(msg);
      throw new WebSiteException(msg, WebSiteExceptionTypes.LOGIN_FAILED, e);
    }
  }

  /**
   * Öffnet die Login Seite, wählt Deutsch als Sprache und die Anmeldung per Token.
   * 
   * @return Die Seite mit dem Anmeldeformular
   * @throws WebSiteException
   *           Wenn die Login Seite nicht geöffnet werden kann
   */
  private HtmlPage getLoginPage() throws WebSiteException
  {
    HtmlPage page = null;
    try
    {
      Logger.debug("Öffne login Seite");
      page = webClient.getPage("https://bcee.snet.lu/ssogate/xlogin");
      Logger.debug("Deutsch aus&auml;hlen");
      // Switches the site to German so that the German texts checked in checkLogin and
      // isStillLoggedIn can match.
      String javaScriptCode = "selectLanguage('de_DE');";
      page.executeJavaScript(javaScriptCode);
      // Gives the language switch one second before the frame content is read.
      Thread.sleep(1000);
      // The login form lives in the window named "orelyframe", not on the top-level page. It is
      // read again after chooseProduct because that script replaces the frame's content.
      page = (HtmlPage) webClient.getWebWindowByName("orelyframe").getEnclosedPage();
      Logger.debug("Öffen Tokenseite");
      javaScriptCode = "chooseProduct('token')";
      page.executeJavaScript(javaScriptCode);
      Logger.debug(page.asText());
      page = (HtmlPage) webClient.getWebWindowByName("orelyframe").getEnclosedPage();
      Logger.debug(page.asText());
    }
    catch (FailingHttpStatusCodeException | IOException e)
    {
      Logger.debug(e.getMessage());
      Logger.error(I18N.tr("BceeWebSite.openStartPageFailedLog"));
      throw new WebSiteException(I18N.tr("BceeWebSite.openStartPageFailed"),
          WebSiteExceptionTypes.PAGE_NOT_FOUND, e);
    }
    catch (final InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
    return page;
  }

  /**
   * Loggt die mitgegebene Nachricht und wirft dann eine WebSiteException mit gegebenem Typ.
   * 
   * @param msg
   *          Die Fehlermeldung
   * @param type
   *          Der Fehlertyp
   * @throws WebSiteException
   *           Die geworfene Exception
   */
  private void throwLoginFailedException(final String msg, final WebSiteExceptionTypes type)
      throws WebSiteException
  {
    Logger.error(msg);
    throw new WebSiteException(msg, type);
  }
}
