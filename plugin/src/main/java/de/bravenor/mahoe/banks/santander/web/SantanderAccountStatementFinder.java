/*
 * Collects Santander account statements as PDFs for one account, by walking the account sheets in
 * the Santander post box page and storing each as a statement. The document type is fixed once per
 * finder from the account type (giro or credit card) and is stamped on every statement it adds.
 * startSearch stops at the first sheet dated before lastStatementDate, downloads each
 * earlier-reached sheet through SantanderWebSite, and hands it to addStatement.
 */
package de.bravenor.mahoe.banks.santander.web;

import de.bravenor.mahoe.banks.santander.webpages.SantanderPostBoxPage;
import de.bravenor.mahoe.statements.AbstractAccountStatementFinder;
import de.bravenor.mahoe.statements.MahoeAccountStatement;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.bravenor.mahoe.web.webpages.PostBoxPage;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.util.Date;

import org.apache.commons.lang3.tuple.Pair;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * AccountStatementFinderImpl for the Santander Bank in Germany.
 *
 *
 */
public class SantanderAccountStatementFinder
        extends AbstractAccountStatementFinder<WebDriver, SantanderWebAccountInformation> {
    /**
     * Field initializers run only after the super constructor returns, so getDocType sees the
     * account information set up there; a WebSiteException from it escapes the constructor.
     */
    private final SantanderWebSite.DocumentType docType = getDocType();

    public SantanderAccountStatementFinder(WebDriver webClient, SantanderWebAccountInformation accountInfo)
            throws WebSiteException {
        super(webClient, accountInfo);
    }

    @Override
    protected void startSearch() throws WebSiteException {
        try {
            PostBoxPage<WebElement> postBox = new SantanderPostBoxPage(webClient, accountInfo);

            while (postBox
                    .hasNextAccountSheet())
            {
                Pair<Date, WebElement> document = postBox.nextAccountSheet();
                // A sheet dated exactly lastStatementDate is not before it, so it is still
                // downloaded; only strictly older sheets end the search.
                if (document.getKey().before(lastStatementDate)) {
                    Logger.debug(I18N.tr("TargoBankWebSiteTransactionsImpl.reachedLastPdf"));
                    // Returning leaves the whole loop, so no sheets after the first older one are
                    // looked at.
                    return;
                }
                // open the next available account sheet

                byte[] pdf = SantanderWebSite.getAccountSeleniumSheetAsByteArray(document, webClient);
                // The type label is "Kontoauszug" for giro accounts and "Kartenabrechnung" for
                // credit cards, taken from docType.
                MahoeAccountStatement statementInfo = new MahoeAccountStatement(document.getKey(),
                        "Santander Bank", docType.getValue());
                addStatement(statementInfo, pdf);
            }
        } catch (RemoteException e) {
            Logger.error(I18N.tr("AccountStatementFinder.downloadFailed"), e);
            // A remote failure while reading account data ends the search as
            // WEBSITE_NOT_REACHABLE, keeping the RemoteException as the cause.
            throw new WebSiteException(I18N.tr("AccountStatementFinder.downloadFailed"),
                    WebSiteExceptionTypes.WEBSITE_NOT_REACHABLE, e);
        }
    }

    /**
     * method which looks if the account is a giro account or credit card account.
     *
     * @return the document type
     * @throws WebSiteException
     */
    private SantanderWebSite.DocumentType getDocType() throws WebSiteException {
        SantanderWebSite.DocumentType dType = null;
        try {
            // Only giro and credit card accounts map to a document type; every other account type
            // is rejected below.
            if (KontoType.GIRO.getValue() == accountInfo.getKonto().getAccountType()) {
                dType = SantanderWebSite.DocumentType.KONTOAUSZUG;
            } else if (KontoType.KREDITKARTE.getValue() == accountInfo.getKonto().getAccountType()) {
                dType = SantanderWebSite.DocumentType.KARTENABRECHNUNG;
            } else {
                throw new WebSiteException(I18N.tr("AccountStatementFinder.accountTypeNotSupported"),
                        WebSiteExceptionTypes.ACCOUNT_INFO_WRONG);
            }
        } catch (RemoteException e) {
            // A remote failure while reading the account type is reported as a WebSiteException
            // with the cause attached.
            throw new WebSiteException(I18N.tr("AccountStatementFinder.failedGettingAccountNumber"), e);
        }

        return dType;
    }
}
