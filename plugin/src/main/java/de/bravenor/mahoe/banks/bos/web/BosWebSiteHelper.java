/*
 * Drives a browser session with Selenium through an online-banking website: login enters the user
 * name and password in the transaction frame, asks the user for the security answer, then checks
 * the top frame for the logoff label. After login, the account list is opened from the top frame
 * and account rows are matched by the text of their first cell. getAccountInfo copies IBAN, BIC
 * and balance from the matching row. getBookedTransactions computes a start date, opens the
 * account's search form and turns the result table rows into Umsatz objects. The only shared state
 * is the WebDriver and its current frame, so every navigation step first switches to the frame it
 * needs; login must come before the other calls and logoff after them.
 */
package de.bravenor.mahoe.banks.bos.web;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.SeleniumCookie;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;

import java.nio.CharBuffer;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Holds only static methods, and all state lives in the WebDriver passed in, including which frame
 * is currently selected.
 */
public final class BosWebSiteHelper
{
    /**
     * The continue button on the login pages and the logoff button share this name, which is why
     * logoff also matches on the button's value.
     */
    private static final String ELEMENT_NAME_BTN_CONTINUE = "btnContinue";
    /**
     * Any link with this text is taken as the close link of the site's modal error dialog, so
     * finding one means an error dialog is showing.
     */
    private static final String LINK_TEXT_CLOSE = "close";
    
    /**
     * Used as an element id for the account list and as a class name in readPage.
     */
    private static final String GRAPHTABLE = "graphtable";
    
    private static final String FRAME_TXN = "frame_txn";
    private static final String FRAME_TOP = "frame_top";

    
    /** Öffnet das Konto mit der übergebenen ID (aka Kontonummer). */
    public static void findAndOpenAccount(WebDriver driver, String accountNumber)
    {
        // openAccountList returns with the transaction frame selected, which the table lookup
        // below depends on.
        openAccountList(driver);

        WebElement table = driver.findElement(By.id(GRAPHTABLE));
        List<WebElement> rows = table.findElements(By.tagName("tr"));
        for (WebElement row : rows)
        {
            // findElement throws NoSuchElementException if a row has no td cell, so every tr in
            // the table must contain at least one td.
            String cellText = row.findElement(By.xpath("td[1]")).getText(); 
            // Only the first row that matches case-insensitively and has more than five cells is
            // used. If no row qualifies, nothing is clicked and no error is raised.
            if (cellText.equalsIgnoreCase(accountNumber))
            {
                if (row.findElements(By.tagName("td")).size() > 5)
                {
                    WebElement link = row.findElement(By.xpath("td[1]/div/a"));
                    link.click();
                    break;
                }
            }
        }
    }
    

    /**
     * Fills the accountInfo passed in and returns that same object. If no row matches, it comes
     * back unchanged.
     */
    public static BosWebAccountInformation getAccountInfo(WebDriver driver, BosWebAccountInformation accountInfo, String accountNumber)
    {
        openAccountList(driver);

        WebElement table = driver.findElement(By.id(GRAPHTABLE));
        List<WebElement> rows = table.findElements(By.tagName("tr"));
        for (WebElement row : rows)
        {
            String cellText = row.findElement(By.xpath("td[1]")).getText(); 
            if (cellText.equalsIgnoreCase(accountNumber))
            {
                if (row.findElements(By.tagName("td")).size() > 5)
                {
                    accountInfo.setIban(row.findElement(By.xpath("td[3]")).getText());
                    accountInfo.setBic(row.findElement(By.xpath("td[4]")).getText());
                    // substring(2) drops the first two characters of the balance cell, so a cell
                    // "XY12,00" becomes "12,00". A cell shorter than two characters throws
                    // StringIndexOutOfBoundsException.
                    String balance = row.findElement(By.xpath("td[6]")).getText().substring(2);
                    accountInfo.setSaldo(Utils.convertStringToBigDecimal(balance));
                    break;
                }
            }
        }
        return accountInfo;
    }


    /**
     * Returns an empty list when the site shows an error dialog instead of results, so the caller
     * cannot tell this apart from an account with no bookings. Only RemoteException is wrapped; a
     * TimeoutException from the waits propagates unchanged.
     */
    public static List<Umsatz> getBookedTransactions(WebDriver driver, BosWebAccountInformation accountInfo, String accountNumber) throws WebSiteException
    {
        List<Umsatz> transactions = new ArrayList<>();
        String fromDate = caclulateFromDate(accountInfo);
        
        try
        {
            // findAndOpenAccount reopens the account list itself, so this works from any frame
            // once login has succeeded.
            findAndOpenAccount(driver, accountNumber);
            openFirstTransactiosnPage(driver, fromDate);
            
            WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(10));
            // Waits up to ten seconds for either the results form or the error dialog title. If
            // neither appears, a TimeoutException ends the call.
            wait.until(ExpectedConditions.or(
                    ExpectedConditions.presenceOfElementLocated(By.name("pageform")),
                    ExpectedConditions.presenceOfElementLocated(By.id("ui-dialog-title-dialog-modal-error"))));

            List<WebElement> errorDialog = driver.findElements(By.linkText(LINK_TEXT_CLOSE));
            if (errorDialog.isEmpty())
            {
                transactions.addAll(readPage(driver));
            }
            else
            {
                // The dialog text is logged as a warning and the user is told through the status
                // bar; no exception is thrown.
                WebElement errorTxt = driver.findElement(By.id("dialog-modal-error"));
                errorDialog.get(0).click();
                Logger.warn(errorTxt.getText());
                StatusBarMessage msg = new StatusBarMessage(I18N.tr("BosWebSiteHelper.failedToOpenTransactionPage"), StatusBarMessage.TYPE_ERROR);
                Application.getMessagingFactory().sendMessage(msg);
            }
        }
        catch (RemoteException e)
        {
            throw new WebSiteException(I18N.tr("BosWebSiteHelper.failedToLoadTransactions"), e);
        }
        return transactions;
    }


    /**
     * Öffnet die Login-Seite und meldet sich am Online-Banking an, jedoch ohne
     * die <em>Account-List</em> zu öffnen.
     * 
     * @throws WebSiteException
     */
    public static void login(WebDriver driver, String accountName, CharSequence password)
            throws WebSiteException
    {
        // The order is fixed: load the page, apply the stored cookies, then switch into the
        // transaction frame before looking up the login fields.
        driver.get("https://banking.bankofscotland.de/eBankingClient/pages/login/login.jsf#login");

        // Cookies setzen
        SeleniumCookie.read(driver, "bos_cookies.dat");

        // Writes the whole login page source to the debug log.
        Logger.debug("Login page source:\n" + driver.getPageSource());
        
        // Accountname
        driver.switchTo().frame(FRAME_TXN);
        WebElement userId = driver.findElement(By.name("fldLoginUserId"));
        userId.sendKeys(accountName);

        // PIN
        WebElement fldPassword = driver.findElement(By.name("fldPassword"));
        // The password is handed to sendKeys as a CharSequence, so no String copy of it is built
        // here.
        fldPassword.sendKeys(password);
        
        Utils.waitIgnoreThreadInterrupts(300);

        WebElement btnContinue = driver.findElement(By.name(ELEMENT_NAME_BTN_CONTINUE));
        btnContinue.click();
        Utils.waitIgnoreThreadInterrupts(500);

        // Security answer
        WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(10));
        // The clickable GO button marks the security question page. The same ten-second wait
        // object is reused for the top-frame checks below.
        wait.until(ExpectedConditions.elementToBeClickable(By.name("fldGO")));

        WebElement answer1 = driver.findElement(By.name("fldanswer1"));
        // The answer is wrapped as a CharSequence without building a String here, although
        // getSecurityAnswer itself receives a String from the callback.
        CharSequence secPw = CharBuffer.wrap(getSecurityAnswer(driver));
        answer1.sendKeys(secPw);

        WebElement fldGo = driver.findElement(By.name("fldGO"));
        fldGo.click();
        Utils.waitIgnoreThreadInterrupts(500);

        // Sicherheitsabfrage ist bestanden, jetzt sind wir wieder im TOP Frame
        driver.switchTo().defaultContent();
        // After the security question the top frame is loaded anew, and this wait switches into it
        // once it is available.
        wait.until(ExpectedConditions.frameToBeAvailableAndSwitchToIt(By.name(FRAME_TOP)));
        wait.until(ExpectedConditions.elementToBeClickable(By.name(ELEMENT_NAME_BTN_CONTINUE)));

        String check = driver.getPageSource();
        // Login counts as successful only if the page contains the logoff label "Abmelden". This
        // is the same value logoff uses to find its button.
        if (!check.contains("Abmelden"))
        {
            // LOGIN_FAILED marks a rejected login, whereas getSecurityAnswer uses LOGIN_ERROR when
            // the question dialog itself fails.
            throw new WebSiteException(I18N.tr("BosWebSiteHelper.loginFailed"), WebSiteExceptionTypes.LOGIN_FAILED);
        }
    }

    /** Abmelden */
    public static void logoff(WebDriver driver)
            throws WebSiteException
    {
        // Starting from the default content makes logoff work from whatever frame is current.
        driver.switchTo().defaultContent();
        driver.switchTo().frame(FRAME_TOP);
        WebElement logoff = driver.findElement(By.xpath("//input[@name='btnContinue' and @value='Abmelden']"));
        logoff.click();

    }


    /**
     * Returns the start date as day.month.year without zero padding: day 5 of month 3 gives "5.3."
     * followed by the four-digit year.
     */
    private static String caclulateFromDate(BosWebAccountInformation accountInfo)
    {
        // Going back 364 days gives a window of 365 days, today included.
        LocalDate date365 = LocalDate.now().minusDays((long) 364); // Tage!
        LocalDate startdate;
        // Unbekannt (noch kein Merker), dann von vor 365 Tagen
        // bekannt, so vom letzten Datum bis heute
        if (accountInfo.getLastTransactionDate() == null)
        {
            startdate = date365;
        }
        else
        {
            Date date = accountInfo.getLastTransactionDate();
            // java.sql.Date.toInstant throws UnsupportedOperationException, so such values are
            // converted with toLocalDate instead.
            if (date instanceof java.sql.Date)
            {
                startdate = ((java.sql.Date) date).toLocalDate();
            }
            else
            {
                // Any other Date is converted using the system default time zone.
                startdate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            }

            // Wenn das Datum älter als 365 Tage ist, bessern wir nach
            if (startdate.isBefore(date365))
            {
                startdate = date365;
            }
        }

        // A capacity of 10 fits the longest result, two-digit day and month plus a four-digit
        // year.
        StringBuilder fromDate = new StringBuilder(10);
        fromDate.append(startdate.getDayOfMonth()).append('.').append(startdate.getMonthValue()).append('.')
                .append(startdate.getYear());

        return fromDate.toString();
    }

    /**
     * Fragt den Benutzer nach der Antwort auf die angezeigte Sicherheitsfrage.
     */
    private static char[] getSecurityAnswer(WebDriver driver) throws WebSiteException
    {
        WebElement fldquestion1 = driver.findElement(By.name("fldquestion1"));
        String question = fldquestion1.getAttribute("value");
        try
        {
            // If the callback fails or returns null, the exception (NullPointerException in the
            // null case) is caught below and rethrown as a LOGIN_ERROR WebSiteException.
            String answer = Application.getCallback().askUser(question, I18N.tr("BosWebSiteHelper.securityQuestion"));
            return answer.toCharArray();
        }
        catch (Exception e)
        {
            throw new WebSiteException(I18N.tr("BosWebSiteHelper.failedToOpenSecurityQuestionDialog"), WebSiteExceptionTypes.LOGIN_ERROR, e);
        }
    }

    /**
     * Öffnet die <em>Account-List</em>. <br>
     * Sollte nach einem Login verwendet werden, um sich die aktuell vorhandenen
     * Konten anzusehen.
     * 
     */
    private static void openAccountList(WebDriver driver)
    {
        // Always starts from the default content and then the top frame, so it can be called
        // regardless of the current frame.
        driver.switchTo().defaultContent();
        driver.switchTo().frame(FRAME_TOP);
        WebElement accInfoLink = driver.findElement(By.xpath("/html/body/form[1]/div/div/div[3]/ul/li[1]/a"));
        accInfoLink.click();

        WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(10));
        driver.switchTo().defaultContent();
        // Ends with the transaction frame selected, which is where the callers look for the
        // account table.
        wait.until(ExpectedConditions.frameToBeAvailableAndSwitchToIt(By.name(FRAME_TXN)));

        wait.until(ExpectedConditions.or(ExpectedConditions.presenceOfElementLocated(By.id(GRAPHTABLE)),
                                         ExpectedConditions.presenceOfElementLocated(By.id("ui-dialog-title-dialog-modal-error"))));

        // On an error dialog the navigation is repeated once. The second attempt waits only for
        // the table, so a second error ends in a TimeoutException.
        List<WebElement> errorDialog = driver.findElements(By.linkText(LINK_TEXT_CLOSE));
        if (!errorDialog.isEmpty())
        {
            errorDialog.get(0).click();

            // Fehlerdialog geschlossen, Account-List erneut über den Top Frame öffnen
            driver.switchTo().defaultContent();
            driver.switchTo().frame(FRAME_TOP);

            accInfoLink = driver.findElement(By.xpath("/html/body/form[1]/div/div/div[3]/ul/li[1]/a"));
            accInfoLink.click();

            driver.switchTo().defaultContent();
            wait.until(ExpectedConditions.frameToBeAvailableAndSwitchToIt(By.name(FRAME_TXN)));
            wait.until(ExpectedConditions.presenceOfElementLocated(By.id(GRAPHTABLE)));
        }
    }


    private static void openFirstTransactiosnPage(WebDriver driver, String fromDate)
    {
        // Expects the account page in the transaction frame, as left by findAndOpenAccount.
        WebElement transactionBtn = driver
                .findElement(By.xpath("/html/body/form/table/tbody/tr/td/div[2]/table/tbody/tr[2]/td/div/div/div/ul/li[2]/input"));
        transactionBtn.click();

        // Nach dem Klick kann ein Fehlerdialog erscheinen, der geschlossen wird
        WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(10));
        // The error dialog is checked only after the search select has appeared.
        wait.until(ExpectedConditions.presenceOfElementLocated(By.id("fldsearch1")));
        List<WebElement> errorDialog = driver.findElements(By.linkText(LINK_TEXT_CLOSE));
        if (!errorDialog.isEmpty())
        {
            errorDialog.get(0).click();
        }

        // Search by date range
        Select dateRage = new Select(driver.findElement(By.id("fldsearch1")));
        WebElement fromDateFld = driver.findElement(By.name("fldfromdate"));

        dateRage.selectByValue("3"); // Range of Dates
        // Twelve backspaces clear up to twelve characters before the caret, which covers a
        // prefilled date of ten characters.
        for (int i = 0; i < 12; i++)
        {
            fromDateFld.sendKeys(Keys.BACK_SPACE);
        }

        // The date is typed in the unpadded day.month.year form built by caclulateFromDate.
        fromDateFld.sendKeys(fromDate);
        Logger.debug("fromDate:  " + fromDateFld.getAttribute("value"));

        WebElement submit = driver.findElement(By.name("fldsubmit"));
        submit.click();
    }


    private static List<Umsatz> readPage(WebDriver driver)
            throws RemoteException
    {
        HBCIDBService dbService = Settings.getDBService();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        List<Umsatz> transactions = new ArrayList<>();

        // Rows are read only when exactly two elements carry the class; any other count gives an
        // empty list.
        List<WebElement> tables = driver.findElements(By.className(GRAPHTABLE));
        if (tables.size() == 2)
        {
            // tables[1] enthält die Buchungen

            List<WebElement> rows = tables.get(1).findElements(By.tagName("tr"));
            for (WebElement row : rows)
            {
                String cell1 = row.findElement(By.xpath("td[1]")).getText();
                // Rows whose first cell reads "Buchung" are skipped as header rows.
                if ("Buchung".equals(cell1))
                {
                    continue;
                }

                // The object is created through the database service but not stored here; saving
                // is left to the caller.
                Umsatz transaction = (Umsatz) dbService.createObject(Umsatz.class, null);

                Date date = null;
                try
                {
                    date = sdf.parse(cell1);
                }
                catch (ParseException e)
                {
                    Logger.error(I18N.tr("BceeWebSiteTransactionsImpl.parseBookingDateFailed", e.getMessage()), e);
                }
                // If the booking date cannot be parsed, the error is logged and the booking date
                // is set to null.
                transaction.setDatum(date);

                try
                {
                    // date is reused here, so when the value date fails to parse, the valuta keeps
                    // the booking date, or null if that failed too.
                    date = sdf.parse(row.findElement(By.xpath("td[2]")).getText());
                }
                catch (ParseException e)
                {
                    Logger.error(I18N.tr("BceeWebSiteTransactionsImpl.parseValutaDateFailed", e.getMessage()), e);
                }
                transaction.setValuta(date);

                String name = row.findElement(By.xpath("td[3]")).getText();
                transaction.setGegenkontoName(name);

                String zweck = row.findElement(By.xpath("td[4]")).getText();
                // The purpose text is passed to Utils.loadUmsatz, which fills the transaction from
                // it.
                Utils.loadUmsatz(transaction, zweck);
                
                String betrag = row.findElement(By.xpath("td[6]")).getText();
                if (StringUtils.isEmpty(betrag))
                {
                    // When column 6 is empty, the amount comes from column 5 and is negated by a
                    // leading minus, so "12,50" becomes "-12,50".
                    betrag = "-" + row.findElement(By.xpath("td[5]")).getText();
                }
                transaction.setBetrag(Utils.convertStringToDouble(betrag));

                transactions.add(transaction);
            }
        }
        return transactions;
    }
    
    
    /**
     * A private constructor keeps the class from being instantiated.
     */
    private BosWebSiteHelper()
    {
        // nur statische Methoden, kein Konstruktor
    }
}
