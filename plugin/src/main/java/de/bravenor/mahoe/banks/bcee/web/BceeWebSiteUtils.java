package de.bravenor.mahoe.banks.bcee.web;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.NicelyResynchronizingAjaxController;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebClientOptions;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.DomNodeList;
import com.gargoylesoftware.htmlunit.html.HtmlDivision;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.logging.Logger;

import java.io.IOException;

/**
 * Mahoe (Jameica Plugin) - HtmlUnit-WebSite for Bcee - Utils
 * Utilities for work on a WebSite with the HtmlUnit library.
 * <p>
 * Diese Klasse bietet sammelt Hilfs-Funktionen für die Arbeit mit einer WebSite und HtmlUnit.
 *
 */
public final class BceeWebSiteUtils {

    /**
     * No instantiating allowed.
     */
    private BceeWebSiteUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    /**
     * Get WebClient with standard configuration
     * @return WebClient for actual Browser
     */
    static WebClient getWebClient() {
        // Builds the HtmlUnit client for the Bcee site. Failing HTTP status codes and script
        // errors do not throw, so callers must judge a page by its content, not by exceptions.
        final WebClient webcl = new WebClient();
        final BrowserVersion browserVersion = BrowserVersion.getDefault();
        Logger.debug("Used Browerser version: " + browserVersion.toString() + ", v." + browserVersion.getBrowserVersionNumeric());
        WebClientOptions options = webcl.getOptions();
        options.setUseInsecureSSL(false);
        options.setJavaScriptEnabled(true);
        options.setThrowExceptionOnFailingStatusCode(false);
        options.setCssEnabled(true);
        options.setThrowExceptionOnScriptError(false);
        options.setRedirectEnabled(true);
        // This controller runs Ajax calls started from the main thread synchronously, so the page
        // is complete when getPage or click returns.
        webcl.setAjaxController(new NicelyResynchronizingAjaxController());
        webcl.getCookieManager().setCookiesEnabled(true);
        // The proxy settings are resolved for the Bcee login address.
        Utils.setProxyCfg(webcl, "https://bcee.snet.lu/ssogate/xlogin");
        return webcl;
    }
    
    
    /**
     * Open the account with the given IBAN, searched among the ".bcee-section-item" entries of the element "content-own-LIQUIDITÄT"
     * @param webClient
     *  WebClient to use
     * @param accountInfo
     *  Information about account
     * @return
     *  HTML Page of account 
     * @throws WebSiteException
     *  In case of errors
     */
    static HtmlPage openAccount(final WebClient webClient, final BceeWebAccountInformation accountInfo) throws WebSiteException {
        // Returns only the page produced by clicking a matching account entry. In every other case
        // this method throws.
        HtmlPage page = null;
        Boolean accountFound = false;
        try {
            //Seite Übersicht laden - Kontenübersicht
            page = webClient.getPage("https://bcee.snet.lu/SNET4");
            Logger.trace(page.asText());

            // The account list is searched only when the overview text contains "Finanzlage".
            // Otherwise accountFound stays false and KONTO_NOT_FOUND is thrown.
            if (page.asText().contains("Finanzlage")) {

                // The formatted IBAN is matched as a substring of each entry's visible text. The
                // first matching entry wins.
                final String ktoIban = Utils.ibanFormater(accountInfo.getKonto().getIban());
                Logger.debug("Konto IBAN: " + ktoIban);

                // Liste der Konten
                final DomElement container = page.getElementById("content-own-LIQUIDITÄT");
                if (container == null) {
                    Logger.error(I18N.tr("BceeWebSiteUtils.accountNotFound"));
                    throw new WebSiteException(I18N.tr("BceeWebSiteUtils.accountNotFound"), WebSiteExceptionTypes.ACCOUNT_NOT_FOUND);
                }
                final DomNodeList<DomNode> konten = container.querySelectorAll(".bcee-section-item");
                for (final DomNode domNode : konten) {
                    Logger.debug("Vorhandene Konten: " + domNode.asText());

                    if (domNode.asText().contains(ktoIban)) { // nur das aktuelle Konto öffnen
                        // The matching entry is clicked as a div, and the page it leads to becomes
                        // the result.
                        final HtmlDivision kto = (HtmlDivision) domNode;
                        page = kto.click();
                        accountFound = true;
                        break;
                    }
                }

            }
        } catch (FailingHttpStatusCodeException | IOException e) {
            // HTTP and I/O failures are also reported as ACCOUNT_NOT_FOUND. The cause stays attached
            // as a suppressed exception.
            final WebSiteException wse = new WebSiteException(e.getMessage(), WebSiteExceptionTypes.ACCOUNT_NOT_FOUND);
            wse.addSuppressed(e);
            throw wse;
        }
        if (!accountFound) {
            Logger.error(I18N.tr("BceeWebSiteUtils.accountNotFound"));
            throw new WebSiteException(I18N.tr("BceeWebSiteUtils.accountNotFound"), WebSiteExceptionTypes.ACCOUNT_NOT_FOUND);
        }

        return page;
    }

}
