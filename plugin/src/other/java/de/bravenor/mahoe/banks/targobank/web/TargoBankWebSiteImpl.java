/*
 * Navigates from the logged-in session to one card's detail page. It loads the financial overview,
 * finds the anchor whose text equals the masked card number plus the provider name, follows it and
 * checks the result by page text. Each failed step throws a WebSiteException of type
 * KONTO_NOT_FOUND.
 */
package de.bravenor.mahoe.banks.targobank.web;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.logging.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class TargoBankWebSiteImpl {

	/**
	 * The constructor throws, so no instance can be created, not even by reflection.
	 */
	private TargoBankWebSiteImpl() {
		throw new AssertionError("Instantiating utility class...");
	}

	public static HtmlPage openAccount(WebClient webClient, TargoBankWebAccountInformation accountInfo)
			throws WebSiteException {
		try {
			HtmlPage pageKtoU = webClient.getPage("https://www.targobank.de/de/banque/situation_financiere.cgi");
			// The overview is recognised by the substring "bersicht"; any other page falls through
			// to the error below.
			if (pageKtoU.asText().contains("bersicht")) {
				// Die Karte wird als Link aus maskierter Kartennummer und Anbieter angezeigt
				String linkName = Utils.maskCardNummer(accountInfo.getCardNumber()) + " "
						+ accountInfo.getCardCompany();
				Logger.debug("LinkText (Karetnkonto): " + linkName);
				List<HtmlAnchor> anchors = pageKtoU.getAnchors();
				HtmlAnchor link = null;
				for (HtmlAnchor htmlAnchor : anchors) {
					Logger.trace(htmlAnchor.getTextContent());
					// The comparison ignores case but needs the whole anchor text to match; the
					// first match wins.
					if (htmlAnchor.getTextContent().equalsIgnoreCase(linkName)) {
						Logger.debug("Anchor match!!!" + htmlAnchor.getTextContent().toUpperCase(Locale.GERMAN));
						link = htmlAnchor;
						break;
					}
				}

				if (link == null) {
					Logger.error(I18N.tr("TargoBankWebSiteImpl.cardNotFoundMsg") + linkName);
					throw new WebSiteException(I18N.tr("TargoBankWebSiteImpl.cardNotFound"),
							WebSiteExceptionTypes.KONTO_NOT_FOUND);
				}
				Logger.info(I18N.tr("TargoBankWebSiteImpl.cardFoundMsg", linkName));
				HtmlPage pageKreditDetails = link.click();
				// The detail page is accepted only if it shows the text "Betrag der letzten
				// Zahlung".
				if (pageKreditDetails.asText().contains("Betrag der letzten Zahlung")) {

					Logger.debug("Details gefunden und offen. Nun zurueckgeben");
					return pageKreditDetails;
				} else {
					Logger.error(I18N.tr("TargoBankWebSiteImpl.cardDetailsNotFound"));
					throw new WebSiteException(I18N.tr("TargoBankWebSiteImpl.cardDetailsNotFound"),
							WebSiteExceptionTypes.KONTO_NOT_FOUND);
				}
			}
			Logger.error(I18N.tr("TargoBankWebSiteImpl.openCardOverviewFailed"));
			throw new WebSiteException(I18N.tr("TargoBankWebSiteImpl.openCardOverviewFailed"),
					WebSiteExceptionTypes.KONTO_NOT_FOUND);
		} catch (FailingHttpStatusCodeException | IOException e) {
			// For HTTP and I/O failures the new exception keeps only the message, and the original
			// is attached as suppressed rather than as cause.
			WebSiteException wse = new WebSiteException(e.getMessage(), WebSiteExceptionTypes.KONTO_NOT_FOUND);
			wse.addSuppressed(e);
			throw wse;
		}
	}
}
