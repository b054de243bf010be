/*
 * Turns documents in the bank's post box into inbox messages, because document contents are not
 * fetched here. readMessages rewinds the document cursor of the post-box page and walks every
 * document, skipping those dated before startDate. It parses each remaining entry's markup as XML
 * and uses the text of the first link as the title. Each kept document becomes a MahoeMessage
 * whose body is the title followed by a note to download it from the website, and addMessage
 * collects it. Older documents are skipped with continue rather than ending the loop, so the whole
 * list is examined. markAsRead has no effect here.
 */
package de.bravenor.mahoe.banks.targobank.web;

import de.bravenor.mahoe.banks.targobank.web.webpages.TargoBankPostBoxPage;
import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.messages.MahoeMessage;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.bravenor.mahoe.web.webpages.PostBoxPage;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.tuple.Pair;
import org.openqa.selenium.WebDriver;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Lädt Nachrichten von der Bank.
 */
public class TargoBankMessages extends AbstractBankMessages<WebDriver, TargoBankWebAccountInformation> {
	
	private static final String NO_MESSAGES = "Sie haben keine Mitteilung.";
	
	public TargoBankMessages(WebDriver webClient, TargoBankWebAccountInformation accountInfo) {
		super(webClient, accountInfo);
	}

	/**
	 * {@inheritDoc}
	 * @see de.bravenor.mahoe.messages.AbstractBankMessages#markAsRead(de.bravenor.mahoe.messages.MahoeMessage)
	 */
	@Override
	public void markAsRead(MahoeMessage message) throws ApplicationException {
		// Dies ist in der TargoBank nicht möglich!
	}

	/**
	 * {@inheritDoc}
	 * @see de.bravenor.mahoe.messages.AbstractBankMessages#readMessages(java.util.Date)
	 */
	@Override
	public void readMessages(Date startDate) throws WebSiteException, ApplicationException {
		// The builder is created once and reused for each document entry.
		DocumentBuilder dBuilder;
		
		// Create a document builder for parsing the incoming XML-document
		try {
			DocumentBuilderFactory dBuilderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs from the page content
			dBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dBuilder = dBuilderFactory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e) {
			throw new WebSiteException("Could not parse document link data.", WebSiteExceptionTypes.PARSE_LINK_ERROR, e);
		}
		
		// A single buffer is reused for every message body and cleared per document.
		StringBuilder msgText = new StringBuilder(150);
		
		PostBoxPage<String> postBoxPage = TargoBankPostBoxPage.getInstance(webclient, accountInfo);
		// Rewinding ensures every document is visited, even after earlier reads through
		// nextDocument.
		postBoxPage.resetDocumentsReadPosition();

		while (postBoxPage.hasNextDocument()) {
			try {
				Pair<Date, String> msgLink = postBoxPage.nextDocument();

				// A document dated exactly on startDate is kept, since before() is false for equal
				// dates.
				Date msgDate = msgLink.getKey();
				
				// Only keep new messages
				if (msgDate.before(startDate)) continue;
				
				String value = msgLink.getValue();
				Document document = dBuilder.parse(new InputSource(new StringReader(value)));
				Element root = document.getDocumentElement();
				
				NodeList aLink = root.getElementsByTagName("a");
				// getTextContent joins all text inside the anchor, including text in nested
				// elements.
				String title = aLink.item(0).getTextContent();
				
				Logger.debug("Document Titel: " + title);
				
				// Clearing the buffer is required; without it each body would also contain the
				// titles of all earlier messages.
				msgText.setLength(0);
				msgText.append(title)
							 .append("\n\nBitte laden Sie diesen über die Targo Webseite herunter.\n");
				
				// Create a message
				MahoeMessage msg = new MahoeMessage("30020900", msgDate, title, msgText.toString());
				addMessage(msg);
				
			} catch (SAXException | IOException e) {
				// The first entry that cannot be parsed aborts the remaining documents with
				// PARSE_LINK_ERROR.
				throw new WebSiteException("Could not parse document link data.", WebSiteExceptionTypes.PARSE_LINK_ERROR, e);
			}
		}
		
	}

}
