/*
 * Handles bank messages on the portal's web client. readMessages adds the portal's new messages to
 * the inherited list, and markAsRead marks one message as read.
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

public class BshBankMessages extends AbstractBankMessages<WebClient, BshWebAccountInformation> {

	public BshBankMessages(WebClient webClient, BshWebAccountInformation accountInfo) {
		super(webClient, accountInfo);
	}

	@Override
	public void markAsRead(final MahoeMessage message) throws ApplicationException {
		try {
			// A portal failure is logged, then rethrown as ApplicationException with the same
			// translated text and the cause.
			BshWebSiteUtils.markMessageAsRead(webclient, message);
		} catch (WebSiteException e) {
			Logger.error(I18N.tr("BshBankMessages.markAsReadFailed"), e);
			throw new ApplicationException(I18N.tr("BshBankMessages.markAsReadFailed"), e);
		}
	}

	@Override
	public void readMessages(final Date startDate) throws WebSiteException, ApplicationException {
		// startDate is not used here; messages are fetched only when the portal reports at least
		// one new message.
		if (BshWebSiteUtils.getNewMessageCount(webclient) > 0) {
			Logger.info("Lese neue Institutsnachrichten.");
			final List<MahoeMessage> mesgs = BshWebSiteUtils.getNewMessages(webclient);
			messages.addAll(mesgs);
		}
	}
}
