/*
 * Stands in for the mailbox access of this account type. Construction hands the client and account
 * info to the base class, and both mailbox operations only write an info log line, without reading
 * or changing any message.
 */
package de.bravenor.mahoe.banks.aktien.jobs.web;

import com.gargoylesoftware.htmlunit.WebClient;

import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.messages.MahoeMessage;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.util.Date;

/**
 * Nachrichten des Kontos aus dem Postfach (noch nicht implementiert).
 */
public class AktienBankMessages extends AbstractBankMessages<WebClient, AktienWebAccountInformation> {

    /**
     * Standardimplementierung.
     *
     * @param webClient Client zum Lesen der Nachrichten.
     * @param accountInfo Accountinfo.
     */
    public AktienBankMessages(final WebClient webClient, final AktienWebAccountInformation accountInfo) {
        // Client and account info go to the base class. This class keeps no fields of its own.
        super(webClient, accountInfo);
        Logger.info("Noch nicht implementiert.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void markAsRead(final MahoeMessage message) throws ApplicationException {
        Logger.info("Noch nicht implementiert.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readMessages(final Date startDate) throws WebSiteException, ApplicationException {
        // startDate is ignored, and the call returns normally without throwing.
        Logger.info("Noch nicht implementiert.");

    }

}
