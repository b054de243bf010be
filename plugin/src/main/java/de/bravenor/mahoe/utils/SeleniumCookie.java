/*
 * Saves a Selenium WebDriver's cookies to a text file in this plugin's work directory and later
 * adds them back to a driver. write replaces the file with one line per cookie, holding seven
 * semicolon-separated fields: name, value, domain, path, expiry as epoch milliseconds or the text
 * "null", secure flag and httpOnly flag. read parses that same layout line by line and hands each
 * cookie to addCookie, so the two methods must keep the field order in step.
 */
package de.bravenor.mahoe.utils;

import de.bravenor.mahoe.MahoeMain;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;

import org.openqa.selenium.Cookie;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;

/**
 * Hilfsklasse für das Speichern und wiederherstellen der Selenium Cookies.
 * 
 */
@SuppressWarnings({ "PMD.LooseCoupling", "PMD.ShortVariable" })
public final class SeleniumCookie {

    // Field count of one stored line, matching the seven values write joins; read accepts a line
    // only with exactly this many.
    private static final int COOKIE_PARAMS_COUNT = 7;
    private static final String I18N_COOKIE_BACKUP_ERROR = "SeleniumCookie.backupError";

    /**
     * Stellt gespeicherte Cookies in den Browser wieder her.
     * 
     * @param driver {@link WebDriver}.
     * @param backupCookieFile
     *            Der Dateiname der Sicherungsdatei.
     */
    public static void read(final WebDriver driver, final String backupCookieFile) {

        // Same path lookup as in write, so both methods work on the same file for a given name.
        final String pluginPath = Application.getPluginLoader().getPlugin(MahoeMain.class).getResources()
                .getWorkPath();
        final File file = new File(pluginPath, backupCookieFile);
        try (final FileReader fileReader = new FileReader(file);
                final BufferedReader bufReader = new BufferedReader(fileReader);)
        {

            String strline;
            while ((strline = bufReader.readLine()) != null)
            {
                // Empty fields are kept; a ';' inside a value adds fields, so the count is not
                // seven and the line is skipped.
                final String[] token = strline.split(";", -1);
                if (token.length == COOKIE_PARAMS_COUNT)
                {
                    final String name = token[0];
                    final String value = token[1];
                    final String domain = token[2];
                    final String path = token[3];
                    // Stays null when the line holds "null", which is what write stores for a
                    // cookie without expiry.
                    Date expiry = null;

                    final String val = token[4];
                    if (!"null".equals(val))
                    {
                        // Expiry comes back from its stored epoch milliseconds, e.g.
                        // "1700000000000" becomes that Date.
                        expiry = new Date(Long.valueOf(val));
                    }
                    // parseBoolean gives true only for "true" in any case and false for anything
                    // else.
                    final Boolean isSecure = Boolean.parseBoolean(token[5]);
                    final Boolean isHttpOnly = Boolean.parseBoolean(token[6]);
                    final Cookie ck = new Cookie(name, value, domain, path, expiry, isSecure, isHttpOnly);
                    Logger.debug("Cookies: " + ck.getName());

                    // A cookie the driver rejects is only logged there, so the following lines are
                    // still restored.
                    addCookie(driver, ck);
                }
            }

        } catch (FileNotFoundException e)
        {
            // A missing backup file is logged at info level only and restores nothing.
            Logger.info(I18N.tr("SeleniumCookie.backupFileNotFoundLogMsg") + e.getLocalizedMessage());

        } catch (IOException e)
        {
            // Other read failures are logged and reported in the status bar instead of thrown, so
            // the caller goes on without the stored cookies.
            Logger.warn(I18N.tr("SeleniumCookie.restoreError", e.getLocalizedMessage()));
            final StatusBarMessage msg = new StatusBarMessage(I18N.tr("SeleniumCookie.restoreErrorMsg"), StatusBarMessage.TYPE_INFO);
            Application.getMessagingFactory().sendMessage(msg);
        }
    }

    /**
     * Sichert Cookies des Web-Browsers.
     * 
     * @param driver {@link WebDriver}.
     * @param backupCookieFile
     *            Der Dateiname der Sicherungsdatei.
     * @throws ApplicationException
     *             , wenn die Sicherung nicht funktioniert.
     */
    public static void write(final WebDriver driver, final String backupCookieFile) throws ApplicationException {

        final String path = Application.getPluginLoader().getPlugin(MahoeMain.class).getResources().getWorkPath();
        final File file = new File(path, backupCookieFile);
        try {
            // After the delete, createNewFile returns false only if the file could not be created
            // fresh, which is turned into an ApplicationException.
            Files.deleteIfExists(file.toPath());
            if (!file.createNewFile()) {
                throw new ApplicationException(I18N.tr(I18N_COOKIE_BACKUP_ERROR));
            }
        } catch (IOException e) {
            Logger.error(I18N.tr(I18N_COOKIE_BACKUP_ERROR), e);
            throw new ApplicationException(I18N.tr(I18N_COOKIE_BACKUP_ERROR), e);
        }

        // Try-with-resources closes the buffered writer, which flushes the lines to the file.
        try (final FileWriter fileWrite = new FileWriter(file);
                final BufferedWriter bufWwrite = new BufferedWriter(fileWrite);)
        {
            // One builder is reused for every cookie; setLength(0) below empties it before each
            // line.
            final StringBuilder cookieBuf = new StringBuilder(50);
            for (final org.openqa.selenium.Cookie cookie : driver.manage().getCookies())
            {
                // Same "null" marker that read checks for.
                String date = "null";
                if (cookie.getExpiry() != null)
                {
                    date = String.valueOf(cookie.getExpiry().getTime());
                }
                cookieBuf.setLength(0);
                // Fields are written unescaped, so a ';' inside a value gives a line that read
                // later skips.
                cookieBuf.append(cookie.getName()).append(';')
                        .append(cookie.getValue()).append(';')
                        .append(cookie.getDomain()).append(';')
                        .append(cookie.getPath()).append(';')
                        .append(date).append(';')
                        .append(cookie.isSecure()).append(';')
                        .append(cookie.isHttpOnly());

                bufWwrite.write(cookieBuf.toString());
                bufWwrite.newLine();
            }
        } catch (IOException e)
        {
            Logger.error(I18N.tr(I18N_COOKIE_BACKUP_ERROR), e);
            throw new ApplicationException(I18N.tr(I18N_COOKIE_BACKUP_ERROR), e);

        }
    }

    // Catches IllegalArgumentException and WebDriverException from addCookie and logs the cookie
    // name, so a single bad cookie does not stop read.
    private static void addCookie(final WebDriver driver, final Cookie cookie) {
        try {
            driver.manage().addCookie(cookie);

        } catch (IllegalArgumentException | WebDriverException e) {
            Logger.warn(I18N.tr("SeleniumCookie.cookieRecovverErrorLog", cookie.getName())
                    + e.getLocalizedMessage());
        }

    }

    private SeleniumCookie() {
        // Nur für Checkstyle, wird nie ausgeführt.
    }
}
