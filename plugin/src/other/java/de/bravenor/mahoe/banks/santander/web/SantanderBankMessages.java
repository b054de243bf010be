package de.bravenor.mahoe.banks.santander.web;

import com.gargoylesoftware.htmlunit.WebClient;

import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.messages.MahoeMessage;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.util.Date;

/**
 * Implementation of the bank specific parts of the banks message system.
 * <p/>
 * Not (yet) implemented
 */
public class SantanderBankMessages extends AbstractBankMessages {

    /**
     * I18N key of the "not yet implemented" message.
     */
    private static final String I18N_NOT_YET_IMPLEMENTED = "_notYetImplemented";

    /**
     * Constructor.
     */
    public SantanderBankMessages(WebClient webClient) {
        // No web request is made here; only the client is handed to the base class.
        super(webClient);

        // Creating the object already logs the "not yet implemented" notice, once per instance.
        Logger.info(I18N.tr(I18N_NOT_YET_IMPLEMENTED));
    }

    @Override
    public void markAsRead(MahoeMessage message) throws ApplicationException {

        // Only logs; the message is left unchanged and nothing is sent to the bank.
        Logger.info(I18N.tr(I18N_NOT_YET_IMPLEMENTED));

    }

    @Override
    public void readMessages(final Date startDate) throws WebSiteException, ApplicationException {

        // Only logs; startDate is ignored and no messages are loaded.
        Logger.info(I18N.tr(I18N_NOT_YET_IMPLEMENTED));
    }
}
