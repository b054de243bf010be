/*
 * Collects statement PDFs from the bank's online postbox: bank statements for giro accounts and
 * card invoices for credit card accounts. The constructor fixes the account number and document
 * type from the account type. startSearch loads the postbox page filtered to that document type.
 * When messages are present, processStatementPages reads the single "List of payments" table and
 * follows "Weitere" links page by page. It stops once processRow meets a matching document older
 * than lastStatementDate, or when no further page can be loaded. Each newer PDF is downloaded and
 * passed to addStatement.
 */
package de.bravenor.mahoe.banks.santander.web;

import com.gargoylesoftware.htmlunit.ElementNotFoundException;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlDivision;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableBody;
import com.gargoylesoftware.htmlunit.html.HtmlTableRow;

import de.bravenor.mahoe.statements.AbstractAccountStatementFinder;
import de.bravenor.mahoe.statements.MahoeAccountStatement;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.WebUtils;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.logging.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SantanderAccountStatementFinder extends AbstractAccountStatementFinder<SantanderWebAccountInformation> {
	private final String accountNumber;
	private final AbstractSantanderWebSite.DocumentType docType;
	
	/**
	 * Both helpers read accountInfo, so they must run after super; an unsupported account type
	 * makes construction throw.
	 */
	public SantanderAccountStatementFinder(WebClient webClient, SantanderWebAccountInformation accountInfo) throws WebSiteException {
		super(webClient, accountInfo);
		this.accountNumber = getAccountNumber();
		this.docType = getDocType();
	}

	@Override
	protected void startSearch() throws WebSiteException {
        // HTTP or IO failures while loading the postbox become WEBSITE_NOT_REACHABLE. The "no
        // messages" text means there is nothing to process.
        try {
			HtmlPage page = SantanderWebSiteUtils.getDocumentFilteredPage(webClient, docType);

			if (page.asText().contains("Es liegen zur Zeit keine Nachrichten für Sie vor")) {
				Logger.info(I18N.tr("AccountStatementFinder.noCreditCardInvoice"));
			} else {
				processStatementPages(page);
			}
        } catch (FailingHttpStatusCodeException |IOException e) {
			Logger.error(I18N.tr("AccountStatementFinder.downloadFailed"), e);
			throw new WebSiteException(I18N.tr("AccountStatementFinder.downloadFailed"), WebSiteExceptionTypes.WEBSITE_NOT_REACHABLE, e);
        }
	}

	/**
	 * Giro accounts use the account number, and credit cards use the "Kartennummer" metadata,
	 * defaulting to "". An empty result makes processRow ignore every row.
	 */
	private String getAccountNumber() throws WebSiteException {
		String accNumber = "";
		
		try {
			if (KontoType.GIRO.getValue() ==  accountInfo.getKonto().getAccountType()) {
				accNumber = accountInfo.getKonto().getKontonummer();
			} else if (KontoType.KREDITKARTE.getValue() == accountInfo.getKonto().getAccountType()) {
				accNumber = accountInfo.getKonto().getMeta("Kartennummer", "");
			} else {
			throw new WebSiteException(I18N.tr("AccountStatementFinder.accountTypeNotSupported"), WebSiteExceptionTypes.ACCOUNT_INFO_WRONG);
			}
		} catch (RemoteException e) {
			throw new WebSiteException(I18N.tr("AccountStatementFinder.failedGettingAccountNumber"), e);
		}
			
		return accNumber;
	}
	
	/**
	 * The chosen type filters the postbox page and also becomes the statement's type label when
	 * each document is stored.
	 */
	private AbstractSantanderWebSite.DocumentType getDocType() throws WebSiteException {
		AbstractSantanderWebSite.DocumentType dType = null;

		try {
			if (KontoType.GIRO.getValue() ==  accountInfo.getKonto().getAccountType()) {
				dType = AbstractSantanderWebSite.DocumentType.KONTOAUSZUG;
			} else if (KontoType.KREDITKARTE.getValue() == accountInfo.getKonto().getAccountType()) {
				dType = AbstractSantanderWebSite.DocumentType.KARTENABRECHNUNG;
			} else {
			throw new WebSiteException(I18N.tr("AccountStatementFinder.accountTypeNotSupported"), WebSiteExceptionTypes.ACCOUNT_INFO_WRONG);
			}
		} catch (RemoteException e) {
			throw new WebSiteException(I18N.tr("AccountStatementFinder.failedGettingAccountNumber"), e);
		}
			
		return dType;
	}

	/**
	 * Returns true only to stop the whole search, and only for a matching row whose date lies
	 * before lastStatementDate. Every other outcome returns false so the scan goes on, including a
	 * download, a non-matching row or a per-row error.
	 */
	private boolean processRow(HtmlTableRow row) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy", Locale.GERMAN);
		
		// Cell 2 must contain the account or card number as a substring.
		if (!accountNumber.isEmpty() && row.getCell(2).getTextContent().contains(accountNumber)) {
			// Non-breaking spaces are removed before parsing. With the two-digit yy pattern,
			// SimpleDateFormat places the year within 80 years before and 20 years after the
			// moment of parsing.
			String pdfDateString = row.getCell(3).getTextContent().trim().replaceAll("\u00A0", "");
			Logger.debug(I18N.tr("AccountStatementFinder.billingDate", pdfDateString));
			
			try {
				Date pdfDate = sdf.parse(pdfDateString);
				// Continue when the document is newer than the most recently saved document.
				if (!pdfDate.before(lastStatementDate)) {
					// The link is expected as the second child node of cell 1; anything other than
					// an anchor there skips the row.
					DomNode urlText = row.getCell(1).getFirstChild().getNextSibling();
					Logger.debug("URLtext: " + urlText);
					HtmlAnchor anchor = null;
					
					if (urlText instanceof HtmlAnchor) {
						anchor = (HtmlAnchor)urlText;
						Logger.debug("Abrechnung gefunden.");
					} else {
						Logger.error(I18N.tr("SantanderWebSiteKreditkarte.pdfUrlNotFound"));
						return false;
					}
					
					// A relative href is resolved against the page URL and written back, so the
					// PDF download uses an absolute link.
					URL fullUrl = row.getHtmlPageOrNull().getFullyQualifiedUrl(anchor.getHrefAttribute());
					anchor.setAttribute("href", fullUrl.toString());
					Logger.debug("URL: " + anchor.getHrefAttribute());
					
					byte[] data = WebUtils.getPdfAsByteArray(anchor);
					MahoeAccountStatement statementInfo = new MahoeAccountStatement(pdfDate, "Santander Bank", docType.getValue());
					addStatement(statementInfo, data);
					
					return false;
				} else {
					// Section includes only older documents
					return true;
				}
			} catch (MalformedURLException e) {
				Logger.error(I18N.tr("SantanderWebSiteKreditkarte.pdfUrlMalforment", e.getMessage()), e);
				return false;
			} catch (ParseException e) {
				Logger.error(I18N.tr("SantanderWebSiteKreditkarte.parsePdfDateFailed", e.getMessage()), e);
				return false;
			} catch (RemoteException e) {
				Logger.error(I18N.tr("SantanderWebSiteKreditkarte.savePdfFailed", e.getMessage()), e);
				return false;
			}
		}
		
		return false;
	}

	/**
	 * Rows are read in page order, so the stop condition assumes newer documents appear before
	 * older ones.
	 */
	private void processStatementPages(HtmlPage page) {
		boolean allDone = false;
        HtmlPage actualPage = page;

        do {
			HtmlDivision content = (HtmlDivision)actualPage.getElementById("content");

			@SuppressWarnings("unchecked")
			List<HtmlTable> pdfTables = (List<HtmlTable>)content.getElementsByAttribute("table", "summary", "List of payments");
			// If there is not exactly one matching table, the page's rows are skipped, but the
			// next page is still requested.
			if (pdfTables.size() == 1) {
				HtmlTableBody body = pdfTables.get(0).getBodies().get(0);
				Iterator<HtmlTableRow> rows = body.getRows().iterator();
				while (rows.hasNext() && !allDone) {
					allDone = processRow(rows.next());
				}
			}

			if (!allDone) {
				// load next page
				try {
					// A missing "Weitere" link ends paging normally. An IO error also ends it, and
					// statements already added are kept.
					HtmlAnchor nextLink = actualPage.getAnchorByText(AbstractSantanderWebSite.NEXT_LINK_TEXT);
					actualPage = nextLink.click();
				} catch (ElementNotFoundException e) {
					Logger.debug(I18N.tr(AbstractSantanderWebSite.I18N_NEXT_LINK_NOT_FOUND));
					allDone = true;
				} catch (IOException e) {
					Logger.error(I18N.tr("SantanderWebSiteKreditkarte.loadNextPageFailed"), e);
					allDone = true;
				}
			}
		} while (!allDone);
    }

}
