/*
 * Stands in for the Bank of Scotland mailbox on a WebDriver. Construction passes the driver and
 * account info to the base class, and both mailbox operations only log an info line, without
 * reading or marking any message.
 */
package de.bravenor.mahoe.banks.bos.web;

import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.messages.MahoeMessage;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.util.Date;

import org.openqa.selenium.WebDriver;

/**
 * Nachrichten des Bank-of-Scotland-Kontos aus dem Postfach (noch nicht implementiert).
 */
public class BosBankMessages extends AbstractBankMessages<WebDriver, BosWebAccountInformation> {

    /**
     * Standardimplementierung.
     *
     * @param webClient Client zum Lesen der Nachrichten.
     * @param accountInfo Accountinfo.
     */
    public BosBankMessages(final WebDriver webClient, final BosWebAccountInformation accountInfo) {
        // Driver and account info go to the base class. This class holds no fields itself.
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
        // startDate is not used, and the method returns without throwing.
        Logger.info("Noch nicht implementiert.");

    }

}
