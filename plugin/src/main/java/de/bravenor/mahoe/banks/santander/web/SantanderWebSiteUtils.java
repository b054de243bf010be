/*
 * Drives the bank's web post box through HtmlUnit and handles the password side of logging in.
 * getDocumentFilteredPage opens the post box, follows the extended-search link, widens the status
 * filter to all documents, selects the requested document type and returns the result page of the
 * search. login builds a cache key from the account's bank meta data, takes the password from
 * PasswdCache under that key and the customer number, and hands it to the site's login. A login
 * that the site reports as failed or erroneous removes that cache entry before the exception is
 * passed on.
 */
package de.bravenor.mahoe.banks.santander.web;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlOption;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;

import de.bravenor.mahoe.utils.PasswdCache;
import de.bravenor.mahoe.web.WebSite;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

public final class SantanderWebSiteUtils {

    /**
     * Each click yields a new page, so the filter form is read from the page returned by the
     * extended-search click and not from the first post box page; callers inspect the returned
     * page's text to tell an empty result apart.
     */
    public static HtmlPage getDocumentFilteredPage(final WebClient webClient,
            final SantanderWebSite.DocumentType documentType)
            throws FailingHttpStatusCodeException, IOException {
        HtmlPage postBoxPage = (HtmlPage) webClient
                .getPage(SantanderBankEnum.CONSUMER.getPostBoxUrl());
        final HtmlAnchor anchor = postBoxPage.getAnchorByText("Erweiterte Suche");

        postBoxPage = (HtmlPage) anchor.click();
        Logger.debug(postBoxPage.asText());
        Logger.debug(postBoxPage.asXml());
        final HtmlForm dataFilter = postBoxPage.getFormByName("formDataFilter");
        final List<HtmlInput> docStatus = dataFilter
                .getInputsByName("formDataFilter.status");
        // Of the status inputs, the ones with id "neue" and "gelesene" are unchecked and "alle" is
        // checked, so read and unread documents are both listed; inputs with any other id keep
        // their state.
        for (final HtmlInput htmlInput : docStatus) {
            switch (htmlInput.getId()) {
            case "neue":
            case "gelesene":
                htmlInput.setChecked(false);
                break;
            case "alle":
                htmlInput.setChecked(true);
                break;
            default:
                break;
            }
        }
        final HtmlSelect docType = dataFilter
                .getSelectByName("formDataFilter.documentType");
        final List<HtmlOption> options = docType.getOptions();
        // Every option is deselected first and then each option whose visible text equals
        // documentType.getValue() is selected; if no text matches, the form is submitted with no
        // document type selected.
        for (final HtmlOption htmlOption : options) {
            htmlOption.setSelected(false);
            if (documentType.getValue().equals(htmlOption.getText())) {
                docType.setSelectedAttribute(htmlOption, true);
            }
        }
        // HtmlUnit throws ElementNotFoundException here if the form has no input with the value
        // "Suchen".
        final HtmlInput submit = dataFilter.getInputByValue("Suchen");
        final HtmlPage filteredPage = (HtmlPage) submit.click();
        Logger.debug(filteredPage.asText());
        Logger.debug(filteredPage.asXml());
        return filteredPage;
    }

    public static void login(final WebSite<?> webSite, final Konto konto,
            final String kundennummer) throws WebSiteException, ApplicationException {
        String bankName;
        try {
            // The meta default is the consumer bank's id string, so an account without this meta
            // entry resolves to the consumer bank.
            bankName = konto.getMeta("Name der Bank", SantanderBankEnum.CONSUMER
                    .getIdString());
            SantanderBankEnum bank = SantanderBankEnum.find(bankName);
            // A name that find does not know also falls back to the consumer bank, so the cache
            // key is always "Santander " followed by the bank name of a known enum constant.
            if (bank == null) {
                bank = SantanderBankEnum.CONSUMER;
            }
            bankName = (new StringBuilder("Santander ")).append(
                    bank.getBankName()).toString();
        } catch (final RemoteException e) {
            // A remote failure while reading the account meta data is rethrown as
            // ApplicationException, before any password is requested.
            throw new ApplicationException(e);
        }
        final char password[] = PasswdCache.getPassword(bankName, kundennummer);
        try {
            webSite.login(password);
        } catch (final WebSiteException e) {
            // Only LOGIN_FAILED and LOGIN_ERROR drop the cached password, using the same key it
            // was read with; every other WebSiteException type keeps it, and the exception is
            // rethrown in all cases.
            if (e.getType().equals(WebSiteExceptionTypes.LOGIN_FAILED)
                    || e.getType().equals(WebSiteExceptionTypes.LOGIN_ERROR)) {
                PasswdCache.revoke(bankName, kundennummer);
            }
            throw e;
        }
        // After a successful login the local password array is overwritten with spaces.
        Arrays.fill(password, ' ');
    }

    /**
     * Holds only static helpers, so instances are not created.
     */
    private SantanderWebSiteUtils() {
    }

}
