/*
 * Message handling for stock depots that fetches and marks nothing. The constructor hands the web
 * client to the base class, and reading or marking a message only writes an info line to the log.
 */
package de.bravenor.mahoe.banks.aktien.jobs.web;

import com.gargoylesoftware.htmlunit.WebClient;

import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.messages.MahoeMessage;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.util.Date;

public class AktienBankMessages extends AbstractBankMessages {

  public AktienBankMessages(WebClient webClient) {
    super(webClient);
    Logger.info("Noch nicht implementiert.");
  }

  @Override
  public void markAsRead(MahoeMessage message) throws ApplicationException {
    Logger.info("Noch nicht implementiert.");
  }

  @Override
  public void readMessages(Date startDate) throws WebSiteException, ApplicationException {
    Logger.info("Noch nicht implementiert.");
  }
}
