/*
 * Connects the BCEE web client and account information to the shared bank-message base class,
 * which receives both in the constructor; the constructor, markAsRead and readMessages each only
 * write an info line to the log.
 */
package de.bravenor.mahoe.banks.bcee.web;

import com.gargoylesoftware.htmlunit.WebClient;

import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.messages.MahoeMessage;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.util.Date;

public class BceeBankMessages extends AbstractBankMessages<WebClient, BceeWebAccountInformation>
{
    public BceeBankMessages(final WebClient webClient, final BceeWebAccountInformation accountInfo)
    {
        // Hands the client and account info to the base class before logging.
        super(webClient, accountInfo);
        Logger.info("Noch nicht implementiert.");
    }

    @Override
    public void markAsRead(final MahoeMessage message) throws ApplicationException
    {
        Logger.info("Noch nicht implementiert.");
    }

    @Override
    public void readMessages(final Date startDate) throws WebSiteException, ApplicationException
    {
        Logger.info("Noch nicht implementiert.");
    }
}
