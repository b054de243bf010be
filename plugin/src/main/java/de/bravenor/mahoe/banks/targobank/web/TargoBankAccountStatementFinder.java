/*
 * Finds account statement PDFs in the bank's post box and passes each one to the inherited
 * statement collection. startSearch rewinds the account-sheet cursor of the post-box page and then
 * walks the sheets in order. For each sheet it parses the entry's markup string as XML, takes the
 * href of the first link, prefixes the site root and downloads the PDF through the Selenium
 * driver. Sheets dated on or after lastStatementDate are added with addStatement. The first older
 * sheet ends the walk, so sheets listed after it are never examined.
 */
package de.bravenor.mahoe.banks.targobank.web;

import de.bravenor.mahoe.banks.targobank.web.webpages.TargoBankPostBoxPage;
import de.bravenor.mahoe.statements.AbstractAccountStatementFinder;
import de.bravenor.mahoe.statements.MahoeAccountStatement;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.AbstractSeleniumWebSite;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.logging.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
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

public class TargoBankAccountStatementFinder extends AbstractAccountStatementFinder<WebDriver, TargoBankWebAccountInformation> {

	public TargoBankAccountStatementFinder(WebDriver webClient, TargoBankWebAccountInformation accountInfo) {
		super(webClient, accountInfo);
	}

	@Override
	protected void startSearch() throws WebSiteException {
		// One builder is created per search and reused for every sheet entry in the loop.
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
			// A builder configuration failure is reported as PARSE_LINK_ERROR before the post box
			// is touched.
			throw new WebSiteException("Could not parse document link data.", WebSiteExceptionTypes.PARSE_LINK_ERROR, e);
		}

		TargoBankPostBoxPage postBoxPage = TargoBankPostBoxPage.getInstance(webClient, accountInfo);
		// Rewinding makes the walk start at the first sheet, whatever earlier nextAccountSheet
		// calls consumed.
		postBoxPage.resetAccountSheetReadPosition();
		
		while (postBoxPage.hasNextAccountSheet()) {
			try {
				Pair<Date, String> msgLink = postBoxPage.nextAccountSheet();

				String value = msgLink.getValue();
				// Each entry value must be a well-formed XML fragment; malformed markup raises
				// SAXException, which aborts the search as PARSE_LINK_ERROR.
				Document document = dBuilder.parse(new InputSource(new StringReader(value)));
				Element root = document.getDocumentElement();
				
				NodeList aLink = root.getElementsByTagName("a");
				// Only the first anchor is used, and its href is treated as a path relative to the
				// site root.
				String url = "https://www.targobank.de/" + aLink.item(0).getAttributes().getNamedItem("href").getNodeValue();
				
				Logger.debug("Document URL: " + url);

				// Evaluate the statement date
				if (!msgLink.getKey().before(lastStatementDate)) {
					// Download the statement PDF
					Pair<Date, String> sheet = Pair.of(msgLink.getKey(), url);
					
					// A sheet dated exactly on lastStatementDate passes the check above, because
					// before() is false for equal dates, so that boundary statement is fetched as
					// well.
					byte[] pdf = AbstractSeleniumWebSite.getAccountSheetAsByteArray(sheet, webClient);

					// The sheet date from the post-box entry becomes the statement date.
					MahoeAccountStatement statementInfo = new MahoeAccountStatement(msgLink.getKey(), "TargoBank");
					addStatement(statementInfo, pdf);
				}
				else {
					Logger.debug(I18N.tr("TargoBankWebSiteTransactionsImpl.reachedLastPdf"));
					// The break ends the whole search rather than skipping one sheet.
					break; // loop all statements until statement date is found
				}
			}
			catch (RemoteException e) {
				Logger.error(I18N.tr("AccountStatementFinder.downloadFailed"), e);
				// A download failure is logged and then rethrown as WEBSITE_NOT_REACHABLE, which
				// ends the search.
				throw new WebSiteException(I18N.tr("AccountStatementFinder.downloadFailed"), WebSiteExceptionTypes.WEBSITE_NOT_REACHABLE, e);
			}
			catch (SAXException | IOException e) {
				throw new WebSiteException("Could not parse document link data.", WebSiteExceptionTypes.PARSE_LINK_ERROR, e);
			}
		}
	}
	
	
}
