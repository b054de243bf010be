/*
 * Turns each document in the Santander post box into a MahoeMessage, because the bank offers no
 * way to read or mark messages directly. For every document the title comes from its link text,
 * and the body repeats that text with a note to fetch the document from the Santander web site.
 */
package de.bravenor.mahoe.banks.santander.web;

import de.bravenor.mahoe.banks.santander.webpages.SantanderPostBoxPage;
import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.messages.MahoeMessage;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.webpages.PostBoxPage;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.util.Date;

import org.apache.commons.lang3.tuple.Pair;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class SantanderBankMessages extends AbstractBankMessages<WebDriver, SantanderWebAccountInformation> {
    /**
     * A link whose text splits into exactly this many lines uses its second line as the title.
     */
    private static final int MSG_TITLE_ELEMENTS_NUMBER = 2;

    public SantanderBankMessages(WebDriver webClient, SantanderWebAccountInformation accountinfo) {
        super(webClient, accountinfo);
    }

    /**
     * Santander does not allow to mark a message as read, so nothing is done here.
     */
    @Override
    public void markAsRead(MahoeMessage message) throws ApplicationException {
    }

    @Override
    public void readMessages(Date startDate) throws WebSiteException, ApplicationException {
        try {
            PostBoxPage<WebElement> postBoxPage = new SantanderPostBoxPage(webclient, accountInfo);
            StringBuilder msgText = new StringBuilder(150);
            // Each document found becomes one message; an empty post box adds none.
            while (postBoxPage.hasNextDocument()) {
                Pair<Date, WebElement> msgLink = postBoxPage.nextDocument();
                Date msgDate = msgLink.getKey();

                String[] titles = msgLink.getValue().getText().split("\n");
                String title = msgLink.getValue().getText();
                // For a text "A\nB" the title is "B"; text with one line or three or more lines
                // keeps the whole text as title.
                if (titles.length == MSG_TITLE_ELEMENTS_NUMBER) {
                    title = titles[1];
                }
                // The builder is reused across documents, so clearing it here keeps earlier
                // message bodies out of this one.
                msgText.setLength(0);
                msgText.append(msgLink.getValue().getText())
                        .append("\n\nBitte laden Sie diesen \u00fcber die Santander Webseite herunter.\n");
                MahoeMessage msg = new MahoeMessage("31010833", msgDate, title, msgText.toString());

                addMessage(msg);
            }
        } catch (RemoteException e) {
            // A remote failure from the post box page is wrapped unchanged as an
            // ApplicationException.
            throw new ApplicationException(e);
        }
    }
}
