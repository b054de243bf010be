/*
 * Reads unread institute messages from the bank portal through the shared WebClient and marks
 * single messages as read, handing all HTTP work to BshWebSiteUtils. Messages found are added to
 * the inherited messages list.
 */
package de.bravenor.mahoe.banks.bsh.web;

import com.gargoylesoftware.htmlunit.WebClient;

import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.messages.MahoeMessage;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.util.Date;
import java.util.List;

public class BshBankMessages extends AbstractBankMessages {

    public BshBankMessages(final WebClient webClient) {
        super(webClient);
    }


    @Override
    public void readMessages(final Date startDate) throws WebSiteException, ApplicationException {
        // The count check avoids fetching the list when nothing is new; startDate is not used, so
        // only messages the portal reports as new are read.
        if (BshWebSiteUtils.getNewMessageCount(webclient) > 0) {
            Logger.info("Lese neue Institutsnachrichten.");
            final List<MahoeMessage> mesgs = BshWebSiteUtils.getNewMessages(webclient);
            messages.addAll(mesgs);
        }
    }


    @Override
    public void markAsRead(final MahoeMessage message) throws ApplicationException {
        // Portal errors are logged and rethrown as ApplicationException, the only checked type
        // this method declares.
        try {
            BshWebSiteUtils.markMessageAsRead(webclient, message);
        } catch (WebSiteException e) {
            Logger.error(I18N.tr("BshBankMessages.markAsReadFailed"), e);
            throw new ApplicationException(I18N.tr("BshBankMessages.markAsReadFailed"), e);
        }
    }
}
