/*
 * Contract for handling bank messages: reading them from a start date, saving one, and marking a
 * given message as read.
 */
package de.bravenor.mahoe.messages;

import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.util.ApplicationException;

import java.util.Date;

public interface InterfaceBankMessages {
	public int saveMessage() throws ApplicationException;

	public void markAsRead(MahoeMessage message) throws ApplicationException;

	public void readMessages(Date startDate) throws WebSiteException, ApplicationException;
}
