/*
 * Placeholder message handler: construction, markAsRead and readMessages only log an info line and
 * neither read nor change any message.
 */
package de.bravenor.mahoe.banks.bos.web;

import com.gargoylesoftware.htmlunit.WebClient;

import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.messages.MahoeMessage;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.util.Date;

public class BosBankMessages extends AbstractBankMessages {

	public BosBankMessages(WebClient webClient) {
		super(webClient);
		Logger.info("Noch nicht implementiert.");
	}

	@Override
	public void markAsRead(MahoeMessage message) throws ApplicationException {
		Logger.info("Noch nicht implementiert.");

	}

	@Override
	public void readMessages(Date startDate) throws WebSiteException, ApplicationException {
		// startDate is ignored and nothing is fetched.
		Logger.info("Noch nicht implementiert.");

	}
}
