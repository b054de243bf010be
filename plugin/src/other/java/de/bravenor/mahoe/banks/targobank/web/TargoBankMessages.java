/*
 * Reads messages from the bank's online mailbox into the inherited messages collection.
 * readMessages works out a cutoff date, loads the mailbox page and walks the rows of the first
 * table in the MailsTable division. For each row newer than the cutoff that existsMessage does not
 * already know, addMessage reloads the mailbox with JavaScript enabled. It then clicks the row's
 * subject link, found again by its id, and takes the text of the detail row labelled "Nachricht".
 * The webclient's JavaScript option is switched on only for that reload and click, and the finally
 * block sets it back to false.
 */
package de.bravenor.mahoe.banks.targobank.web;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlDivision;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableBody;
import com.gargoylesoftware.htmlunit.html.HtmlTableRow;

import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.messages.MahoeMessage;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TargoBankMessages extends AbstractBankMessages {
    /**
     * A row whose text contains this sentence marks an empty mailbox and is logged instead of
     * parsed.
     */
    private static final String NO_MESSAGES = "Sie haben keine Mitteilung.";

    public TargoBankMessages (WebClient webclient) {
        super(webclient);
    }


    @Override
    public void markAsRead (MahoeMessage message) throws ApplicationException {

    }


    @Override
    public void readMessages (final Date startDate) throws WebSiteException, ApplicationException {
        Date sDate;
        // A null start date means one year before the start of today; a call at 14:27 gives
        // 00:00:00.000 on the same calendar day one year earlier.
        if (startDate == null) {
            // Datum ist auf den kompletten Bereich zurück gesetzt
            // 1. Uhrzeit des aktuellen Datums auf 0 setzen
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.clear(Calendar.MINUTE);
            cal.clear(Calendar.SECOND);
            //2. 1 Jahr zurück.
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
            sDate = cal.getTime();
        } else {
            sDate = startDate;
        }
        // Cell 3 must match "dd.MM.yyyy HH:mm". A parse failure on any row aborts the whole loop
        // with an ApplicationException, so the rows after it are not read.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);
        try {
            HtmlPage msgPage = webclient.getPage(
                    "https://www.targobank.de/de/banque/messagerie_banque_a_distance.cgi");
            HtmlDivision tableDiv = (HtmlDivision) msgPage.getElementById("MailsTable");
            HtmlTable table = (HtmlTable) tableDiv.getElementsByTagName("table").get(0);
            HtmlTableBody msgTable = table.getBodies().get(0);
            HtmlAnchor subjectAnchor = null;
            for (HtmlTableRow row : msgTable.getRows()) {
                if (!row.asText().contains(NO_MESSAGES)) {
                    String dateString = row.getCell(3).asText();
                    Date date = sdf.parse(dateString);
                    // The comparison is strict, so a message stamped exactly at the cutoff is
                    // skipped.
                    if (date.after(sDate)) {
                        // Only the link's id is used later: addMessage looks up the element with
                        // the same id on a freshly loaded page.
                        subjectAnchor = (HtmlAnchor) row.getCell(2).getElementsByTagName("a").get(0);
                        String subject = row.getCell(2).asText();
                        // The same fixed code, the date and the subject passed here are also
                        // stored in the new MahoeMessage, so later runs check against identical
                        // values.
                        if (!existsMessage("30020900", date, subject)) {
                            addMessage(subjectAnchor, date, subject);
                        }
                    }
                } else {
                    Logger.info(I18N.tr("TargoBankMessages.noNewMessages"));
                }

            }
        } catch (FailingHttpStatusCodeException | IOException e) {
            Logger.error(I18N.tr("TargoBankMessages.openMessagePageFailed"), e);
            throw new WebSiteException(I18N.tr("TargoBankMessages.openMessagePageFailed"),
                    WebSiteExceptionTypes.PAGE_NOT_FOUND, e);
        } catch (ParseException e) {
            Logger.error(I18N.tr("TargoBankMessages.parseDateFailed"), e);
            throw new ApplicationException(I18N.tr("TargoBankMessages.parseDateFailed"), e);
        }
    }


    private void addMessage (HtmlAnchor subjectAnchor, Date date, String subject)
            throws WebSiteException {
        Logger.debug("Lese Nachricht");
        // Stays empty when no detail row starts with "Nachricht".
        String msgString = "";
        try {
            // JavaScript is on only while the mailbox is reloaded and the subject link is clicked.
            // That is why the page is fetched again instead of clicking the anchor from
            // readMessages.
            webclient.getOptions().setJavaScriptEnabled(true);
            HtmlPage msgPage = webclient.getPage(
                    "https://www.targobank.de/de/banque/messagerie_banque_a_distance.cgi");
            DomElement anchor = msgPage.getElementById(subjectAnchor.getId());
            msgPage = anchor.click();
            Logger.debug(msgPage.asText());
            // Switched off right after the click; the finally block covers the case where loading
            // or clicking throws.
            webclient.getOptions().setJavaScriptEnabled(false);
            HtmlDivision tableDiv = (HtmlDivision) msgPage.getElementById("F1:expContent");
            HtmlTable table = (HtmlTable) tableDiv.getElementsByTagName("table").get(0);
            HtmlTableBody msgTable = table.getBodies().get(0);
            for (HtmlTableRow row : msgTable.getRows()) {
                String rowContent = row.getCell(0).asText();
                if (rowContent.startsWith("Nachricht")) {
                    msgString = row.getCell(1).asText();
                    break;
                }
            }
            MahoeMessage message = new MahoeMessage("30020900", date, subject, msgString);
            messages.add(message);
        } catch (IOException e) {
            Logger.error(I18N.tr("TargoBankMessages.openMessageDetailsFailed"), e);
            throw new WebSiteException(I18N.tr("TargoBankMessages.openMessageDetailsFailed"),
                    WebSiteExceptionTypes.PAGE_NOT_FOUND, e);
        } finally {
            webclient.getOptions().setJavaScriptEnabled(false);
        }


    }

}
