/*
 * Downloads the statement PDFs for the card account in accountInfo from the bank's online document
 * list. startSearch loads the list page and picks the select option that matches the card account.
 * It submits the form, then walks every result page by clicking the input with id NEXT inside
 * Table1 until none is left. Each page goes to processStatementPage, which hands each data row to
 * saveSinglePdfSheet. That method parses the row's date, finds the PDF link, makes its href
 * absolute, fetches the bytes and passes them to addStatement. A bad row is logged and skipped,
 * while a page that fails to load ends the search with a WebSiteException.
 */
package de.bravenor.mahoe.banks.targobank.web;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.DomNodeList;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlEmphasis;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlOption;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableBody;
import com.gargoylesoftware.htmlunit.html.HtmlTableRow;

import de.bravenor.mahoe.statements.AbstractAccountStatementFinder;
import de.bravenor.mahoe.statements.MahoeAccountStatement;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.WebUtils;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.logging.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TargoBankAccountStatementFinder extends AbstractAccountStatementFinder<TargoBankWebAccountInformation> {
    /**
     * Rows with fewer cells than this are skipped before any cell index is read.
     */
    private static final int MIN_ROW_CELL_SIZE = 2;


    public TargoBankAccountStatementFinder (WebClient webClient, TargoBankWebAccountInformation accountInfo)
            throws WebSiteException {
        super(webClient, accountInfo);
    }


    @Override
    protected void startSearch () throws WebSiteException {
        try {
            // Laden der Abrechnungsseite:
            HtmlPage pageAbr = webClient.getPage(
                    "https://www.targobank.de/de/banque/MMU2_LstDoc.aspx?typ=doc&DOS=050902");
            // The page text containing "Online-Postfach" is the only check that the document list
            // opened; without it a WebSiteException with PAGE_NOT_FOUND is thrown.
            if (pageAbr.asText().contains("Online-Postfach")) {
                // The option value is the fixed prefix followed by the card account, and it must
                // match a value in SelIndex1 exactly for the select to be set.
                String kartenId = "TARGO   0000" + accountInfo.getCardAccount();
                HtmlSelect selIndex1 = (HtmlSelect) pageAbr.getElementByName("SelIndex1");
                HtmlInput submit = (HtmlInput) pageAbr.getElementById("btnRechercher");
                HtmlOption option = selIndex1.getOptionByValue(kartenId);
                selIndex1.setSelectedAttribute(option, true);
                HtmlPage pageNew = (HtmlPage) submit.click();
                boolean hasNext;
                // A do-while is used so the first result page is processed even when it has no
                // NEXT button; hasNext is reset on each pass, so the loop ends on the first page
                // without one.
                do {
                    processStatementPage(pageNew);
                    hasNext = false;
                    HtmlTable table = (HtmlTable) pageNew.getElementById("Table1");
                    DomNodeList<HtmlElement> inputButtons = table.getElementsByTagName("input");
                    for (HtmlElement htmlElement : inputButtons) {
                        if (htmlElement.getId().equals("NEXT")) {
                            hasNext = true;
                            // The clicked page replaces pageNew for the next pass, and break stops
                            // scanning the buttons of the old page.
                            pageNew = (HtmlPage) htmlElement.click();
                            break;
                        }
                    }
                } while (hasNext);
            } else {
                Logger.warn("Abrechnungen konnten nicht geöffnet werden");
                throw new WebSiteException(I18N.tr("AccountStatementFinder.downloadFailed"),
                        WebSiteExceptionTypes.PAGE_NOT_FOUND);
            }
        } catch (FailingHttpStatusCodeException | IOException e) {
            Logger.error(I18N.tr("TargoBankWebSite.loadPdfFailedLog", e.getMessage()), e);
            throw new WebSiteException(I18N.tr("AccountStatementFinder.downloadFailed"),
                    WebSiteExceptionTypes.PAGE_NOT_FOUND, e);
        }

    }


    private void processStatementPage (HtmlPage page) {
        // One formatter is built per page and shared by all of that page's rows.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);

        HtmlTable table = (HtmlTable) (page.getElementById("Table1"));
        DomNodeList<HtmlElement> tables = table.getElementsByTagName("table");
        // The statements sit in the second table nested in Table1 (index 1), and only its first
        // body is read.
        HtmlTableBody tbBody = ((HtmlTable) tables.item(1)).getBodies().get(0);
        List<HtmlTableRow> tbRows = tbBody.getRows();
        for (HtmlTableRow tbRow : tbRows) {
            if (tbRow.getCells().size() < MIN_ROW_CELL_SIZE) {
                continue;
            }
            saveSinglePdfSheet(tbRow, sdf);
        }
    }


    private void saveSinglePdfSheet (HtmlTableRow tbRow, SimpleDateFormat sdf) {
        // String.trim removes only characters up to U+0020, so non-breaking spaces are stripped
        // separately; otherwise they would break parsing with "dd.MM.yyyy".
        String pdfDateString = tbRow.getCell(1).getTextContent().trim().replaceAll("\u00A0", "");
        Logger.debug("Abrechnungsdatum: " + pdfDateString);
        try {
            // A date that fails to parse ends only this row in the ParseException handler, and the
            // remaining rows are still processed.
            Date pdfDate = sdf.parse(pdfDateString);
            DomNode urlText = tbRow.getCell(2).getFirstChild();
            Logger.debug("URLtext: " + urlText);
            // Es gibt 2 URL-Stile für Targo:
            // a> - von alter Bank
            // b> - von Targobank
            HtmlAnchor anchor = null;
            // The link is either the cell's first child itself or the first child of an emphasis
            // element in that position.
            if (urlText instanceof HtmlAnchor) {
                anchor = (HtmlAnchor) urlText;
                Logger.debug("Alte Abrechnung gefunden.");
            } else if (urlText instanceof HtmlEmphasis) {
                Logger.debug("Neue Abrechnung gefunden.");
                anchor = (HtmlAnchor) urlText.getFirstChild();
            } else {
                // Any other node leaves anchor null, so the row is logged and nothing is
                // downloaded.
                Logger.error(I18N.tr("TargoBankWebSite.getPdfUrlFailed"));
            }
            if (anchor != null) {
                // The href is resolved against the page's URL and written back into the anchor,
                // because WebUtils.getPdfAsByteArray receives only the anchor.
                URL fullUrl = tbRow.getHtmlPageOrNull().getFullyQualifiedUrl(anchor.getHrefAttribute());
                anchor.setAttribute("href", fullUrl.toString());
                Logger.debug("URL: " + anchor.getHrefAttribute());

                byte[] data = WebUtils.getPdfAsByteArray(anchor);
                MahoeAccountStatement statementInfo = new MahoeAccountStatement(pdfDate, "TargoBank");
                addStatement(statementInfo, data);
            }
        } catch (MalformedURLException e) {
            Logger.error(I18N.tr("TargoBankWebSite.pdfUrlMalforment", e.getMessage()), e);
        } catch (ParseException e) {
            Logger.error(I18N.tr("TargoBankWebSite.parsePdfDateFailed", e.getMessage()), e);
        } catch (RemoteException e) {
            Logger.error("PDF konnte nicht gespeichert werden. Fehler: {0}.", e);
        }
    }
}
