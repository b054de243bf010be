/*
 * Reads credit card transactions for one card account from the bank's web site, in two ways.
 * getBookedTransactions opens the statements list and selects the card in a dropdown. It then
 * walks the result pages and downloads each statement PDF, from newest back to a cutoff date,
 * turning the PDF bookings into Umsatz objects. getPreBookTransactions opens the account page and
 * reads pending rows from the activity table, then derives a running balance for each row from the
 * current balance. The paging methods share the lastPdfToScanHit flag, which readPDFSites resets
 * and findPDFsInTable sets once a statement older than the cutoff appears.
 */
package de.bravenor.mahoe.banks.targobank.web;

import com.gargoylesoftware.htmlunit.ElementNotFoundException;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.DomNodeList;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlEmphasis;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlOption;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableBody;
import com.gargoylesoftware.htmlunit.html.HtmlTableRow;

import de.bravenor.mahoe.banks.targobank.pdfextractor.TargoBankPdfExtract;
import de.bravenor.mahoe.pdfextractor.AbstractPdfExtractor;
import de.bravenor.mahoe.pdfextractor.InvalidCardNumber;
import de.bravenor.mahoe.pdfextractor.PdfBuchung;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.TransactionSaver;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class TargoBankWebSiteTransactionsImpl {
	/**
	 * Id of the outer results table; it holds both the nested statement tables and the NEXT paging
	 * button.
	 */
	private static final String TABLE1 = "Table1";
	/**
	 * Kennung im Linktext einer Kreditkartenabrechnung.
	 */
	private static final String EBSCL1 = "EBSCL1";
	/**
	 * Mindestanzahl der Zellen in einer TableRow
	 */
	private static final int MIN_ROW_CELL_SIZE = 2;

	/**
	 * Supplies the card number, last transaction date and current balance that drive the
	 * selection, the cutoff and the balance calculation.
	 */
	private final TargoBankWebAccountInformation accountInfo;
	private final WebClient webClient;
	/**
	 * Set by findPDFsInTable when a statement dated before the start date is reached; it stops
	 * both the row loop and the page loop in readPDFSites.
	 */
	private boolean lastPdfToScanHit;

	public TargoBankWebSiteTransactionsImpl(final WebClient webClient, final TargoBankWebAccountInformation accountInfo) {
		super();
		this.webClient = webClient;
		this.accountInfo = accountInfo;
	}

	protected List<Umsatz> getBookedTransactions() throws WebSiteException {
		final List<Umsatz> umsaetze = new ArrayList<>();

		// Moves the cutoff a fixed number of milliseconds before the last known transaction date,
		// so statements slightly older than that date are still read.
		final Date startDateMod = new Date(accountInfo.getLastTransactionDate().getTime() - 889032704L);
		Logger.debug(I18N.tr("TargoBankWebSiteTransactionsImpl.readPDFfor", Utils.maskCardNummer(accountInfo.getCardAccount())));

		try {
			final HtmlPage pageAbr = webClient.getPage("https://www.targobank.de/de/banque/MMU2_LstDoc.aspx?typ=doc&DOS=050902");

			// The marker text is matched as a prefix, so the check holds however the rest of the
			// notice continues.
			if (pageAbr.asText().contains(CHECK_SERVICE)) {
				throw new WebSiteException(I18N.tr("TargoBankWebSiteTransactionsImpl.webSiteServiceNotReachable"), WebSiteExceptionTypes.SERVICE_UNAVAILABLE);
			}

			// Only a page with this heading is treated as the statements list; any other page ends
			// the read with PAGE_NOT_FOUND instead of trying to find the dropdown.
			if (pageAbr.asText().contains("Online-Postfach")) {
				final HtmlPage pageNew = getAccountSheetsPage(pageAbr);
				final List<Umsatz> transactions = readPDFSites(pageNew, startDateMod);
				umsaetze.addAll(transactions);
			} else {
				final String message = "Abrechnungen konnten nicht geöffnet werden";
				Logger.warn(message);

				throw new WebSiteException(message, WebSiteExceptionTypes.PAGE_NOT_FOUND);
			}
		} catch (FailingHttpStatusCodeException | IOException e) {
			Logger.error(I18N.tr("TargoBankWebSiteTransactionsImpl.readBookFailedLog") + e.getMessage());

			throw new WebSiteException(I18N.tr("TargoBankWebSiteTransactionsImpl.readBookFailed"), WebSiteExceptionTypes.HTTP_STATUS_CODE, e);
		}
		return umsaetze;
	}

	protected List<Umsatz> getPreBookTransactions() throws WebSiteException, ApplicationException {
		List<Umsatz> umsaetze = new ArrayList<>();

		try {
			HtmlPage page = TargoBankWebSiteImpl.openAccount(webClient, accountInfo);

			// Searches all tables under the element with id "page" and uses only the one whose
			// summary attribute is "Activity Details".
			DomElement section = page.getElementById("page");
			DomNodeList<HtmlElement> tables = section.getElementsByTagName("table");

			do {
				for (HtmlElement element : tables) {
					if (element instanceof HtmlTable) {
						HtmlTable table = (HtmlTable) element;
						Logger.debug("Table summery: " + table.getSummaryAttribute());

						if (table.getSummaryAttribute().equals("Activity Details")) {
							umsaetze = readWebSiteTable(table);
						}
					}
				}

				page = existsNextPage();
			} while (page != null);
		} catch (WebSiteException e) {
			// A failed site read is only logged, so the method goes on and returns whatever rows
			// were collected, possibly an empty list.
			Logger.error(I18N.tr("TargoBankWebSiteTransactionsImpl.readPreBookFailed", e.getMessage()));
		}

		// Zwischensalden ausgehend vom aktuellen Saldo berechnen
		double zwischenSaldo = accountInfo.getSaldo().doubleValue();
		// Each row gets the balance as it stands before the row's own amount is removed. For
		// example, with a current balance of 100.00 and a first amount of -20.50, the first row
		// gets 100.00 and the next row 120.50. Rounding to two places keeps double errors from
		// building up over many rows.
		for (final Umsatz umsatz : umsaetze) {
			try {
				umsatz.setSaldo(zwischenSaldo);

				zwischenSaldo = Utils.roundNumber(zwischenSaldo - umsatz.getBetrag(), 2);
			} catch (RemoteException e) {
				Logger.warn(I18N.tr("TargoBankWebSiteTransactionsImpl.calculatingSaldoFailed", e.getMessage()));
			}
		}

		return umsaetze;
	}

	private HtmlPage existsNextPage() {
		return null;
	}

	/**
	 * Expects six cells per row: date (day/month/year with slashes), details, city, country,
	 * amount and an optional foreign currency value. Non-breaking spaces are removed from every
	 * cell before use.
	 */
	private static List<Umsatz> readWebSiteTable(final HtmlTable table) {
		final List<Umsatz> umsaetze = new ArrayList<>();

		final List<HtmlTableBody> tbBodies = table.getBodies(); // Inhalte
		final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

		for (final HtmlTableBody tbBody : tbBodies) {
			final List<HtmlTableRow> tbRows = tbBody.getRows();

			for (final HtmlTableRow tbRow : tbRows) {
				try {
					final String datumStr = tbRow.getCell(0).getTextContent().trim().replaceAll("\u00A0", "");
					Logger.debug(I18N.tr("TargoBankWebSiteTransactionsImpl.transactionDate", datumStr));

					// Rows whose first cell reads "Datum" are header rows and create no
					// transaction.
					if ("Datum".equals(datumStr)) {
						continue;
					}

					final HBCIDBService dbService = Settings.getDBService();
					final Umsatz umsatz = (Umsatz) dbService.createObject(Umsatz.class, null);

					final String details = tbRow.getCell(1).getTextContent().trim().replaceAll("\u00A0", "");
					final String stadt = tbRow.getCell(2).getTextContent().trim().replaceAll("\u00A0", "");
					final String land = tbRow.getCell(3).getTextContent().trim().replaceAll("\u00A0", "");

					// Details, city and country are joined with single spaces into one purpose
					// text, which Utils.loadUmsatz puts into the transaction.
					String zweck = details + " " + stadt + " " + land;
					Utils.loadUmsatz(umsatz, zweck);

					final String betrag = tbRow.getCell(4).getTextContent().trim().replaceAll("\u00A0", "");
					umsatz.setBetrag(Utils.convertStringToDouble(betrag));

					final String fcValue = tbRow.getCell(5).getTextContent().trim().replaceAll("\u00A0", "");
					// The foreign currency value goes only into the comment, and only when the
					// cell is not empty.
					if (StringUtils.isNotEmpty(fcValue)) {
						umsatz.setKommentar(I18N.tr("TargoBankWebSiteTransactionsImpl.foreignCurrencySaldo", fcValue));
					}

					final Date datum = Utils.parseOrNull(sdf, datumStr);
					umsatz.setDatum(datum);
					umsatz.setValuta(datum);
					umsatz.setFlags(2); // als vorgemerkt kennzeichnen
					umsaetze.add(umsatz);
				} catch (final RemoteException re) {
					Logger.error(I18N.tr("TargoBankWebSiteTransactionsImpl.createUmsatzError", re.getMessage()), re);
				}
			}
		}

		return umsaetze;
	}

	/**
	 * Selektiert das Konto (Dropdown) und führt die Anfrage nach Abrechnungen aus
	 * 
	 * @param pageAbr
	 *            Seite mit dem Konto-Dropdown
	 * @return Seite mit der Liste der Abrechnungen
	 * @throws WebSiteException
	 *             Technische Fehler beim Handling
	 * @throws IOException
	 */
	private HtmlPage getAccountSheetsPage(final HtmlPage pageAbr) throws WebSiteException, IOException {
		Logger.debug(pageAbr.asText());
		// Spaces are removed because the card number is compared with option values that are
		// searched without them.
		final String cardAccount = accountInfo.getCardAccount().replaceAll(" ", "");

		// Konto auswählen
		try {
			final HtmlSelect selIndex1 = pageAbr.getElementByName("SelIndex1");
			Logger.debug(selIndex1.asXml());
			final List<HtmlOption> options = selIndex1.getOptions();
			HtmlOption option = null;
			for (final HtmlOption opt : options) {
				// The first option whose value contains the card number is taken, so a partial
				// match on a longer value also counts.
				if (opt.getValueAttribute().contains(cardAccount)) {
					option = opt;
					break;
				}
			}

			if (option == null) {
				Logger.error(I18N.tr("TargoBankWebSiteTransactionsImpl.cardAccountNotFound"));
				throw new WebSiteException(I18N.tr("TargoBankWebSiteTransactionsImpl.cardAccountNotFound"), WebSiteExceptionTypes.KONTO_NOT_FOUND);
			}

			// Konto selektieren und Suche absenden
			selIndex1.setSelectedAttribute(option, true);
			// Clicking the search button submits the form with the selected account and returns
			// the first page of the statements list.
			final HtmlInput submit = (HtmlInput) pageAbr.getElementById("btnRechercher");
			return submit.click();
		} catch (final ElementNotFoundException e) {
			Logger.error(I18N.tr("TargoBankWebSiteTransactionsImpl.AccountsDropdownNotFound"), e);
			throw new WebSiteException(I18N.tr("TargoBankWebSiteTransactionsImpl.AccountsDropdownNotFound"), WebSiteExceptionTypes.PAGE_NOT_FOUND, e);
		}
	}

	/**
	 * Accepts either an anchor whose text contains EBSCL1 or an emphasis element whose first child
	 * is that anchor. Any other node gives null, and the caller then skips the row.
	 */
	private HtmlAnchor getAnchorFromUrl(final DomNode urlText, HtmlPage page) {
		HtmlAnchor anchor = null;

		// The text is upper-cased first, so a lower-case marker in the link text also matches.
		if (urlText.getTextContent().toUpperCase(Locale.getDefault()).contains(EBSCL1)) {
			if (urlText instanceof HtmlAnchor) {
				anchor = (HtmlAnchor) urlText;
				Logger.debug("Alte Abrechnung gefunden.");
			} else if (urlText instanceof HtmlEmphasis) {
				Logger.debug("Neue Abrechnung gefunden.");
				anchor = (HtmlAnchor) urlText.getFirstChild();
			} else {
				// das ist fehlerhaft
				Logger.error(I18N.tr("TargoBankWebSiteTransactionsImpl.pdfUrlNotFound"));
			}
		} else {
			Logger.debug("Ist keine Kreditkartenabrechnung");
		}

		if (anchor != null) {
			try {
				// Wir müssen die URL ergänzen (ist relativ)
				final URL fullUrl = page.getFullyQualifiedUrl(anchor.getHrefAttribute());
				anchor.setAttribute("href", fullUrl.toString());
				Logger.debug("URL: " + anchor.getHrefAttribute());
			} catch (final MalformedURLException e) {
				// A link that cannot be resolved is dropped, so that statement is skipped rather
				// than ending the whole scan.
				anchor = null;
				Logger.error(I18N.tr("TargoBankWebSiteTransactionsImpl.pdfUrlMalformend", e.getMessage()), e);
			}
		}
		return anchor;
	}

	/**
	 * Liest aus diesem Anker ein PDF mit für Kreditkarten speziell betrachteten Transaktionen.
	 * 
	 * @param anchor
	 *            Link
	 * 
	 * @return Liste der Umsätze
	 */
	private List<Umsatz> loadTransactionsFromPDF(final HtmlAnchor anchor) {
		List<Umsatz> transactions = new ArrayList<>();

		try {
			final Page pdf = webClient.getPage(anchor.getHrefAttribute());

			// An HTML response where a PDF was expected is logged, and the method returns the
			// empty list.
			if (pdf.isHtmlPage()) {
				// Uups, das ist gar nicht richtig…
				Logger.error(I18N.tr("TargoBankWebSiteTransactionsImpl.loadPdfFailed", anchor.getHrefAttribute()));
			} else {
				Logger.debug("Lade PDF");
				final InputStream stream = pdf.getWebResponse().getContentAsStream();
				try {
					// Kartennummer (ohne Leerzeichen) setzen
					final String cardAccount = accountInfo.getCardAccount().replaceAll(" ", "");

					Logger.debug(I18N.tr("TargoBankWebSiteTransactionsImpl.extractTransactions", cardAccount));
					final AbstractPdfExtractor extractor = new TargoBankPdfExtract(stream, cardAccount);
					final List<PdfBuchung> buchungenPDF;
					// The extractor is closed in its own finally block before the stream is
					// closed, so each is released even if extraction or conversion fails.
					try {
						buchungenPDF = extractor.getExtract();
					} finally {
						extractor.close();
					}

					transactions = TransactionSaver.getTransactions(buchungenPDF);
				} finally {
					stream.close();
				}
			}
		} catch (IOException | InvalidCardNumber e) {
			// Read errors and an invalid card number affect only this one statement; it
			// contributes an empty list and the scan goes on.
			Logger.error(I18N.tr("TargoBankWebSiteTransactionsImpl.readPdfContentFailed", e.getMessage()), e);
		}
		return transactions;
	}

	/**
	 * Geht die Seiten zeilenweise durch und liest die verlinkten PDFs aus, bis eine Abrechnung vor dem Startdatum erreicht ist.
	 * 
	 * @param page
	 *            Aktuelle Seite
	 * @param startDate
	 *            Ältestes zu berücksichtigendes Abrechnungsdatum
	 * @return Liste der gefundenen/geparsten Umsätze
	 * @throws IOException
	 */
	private List<Umsatz> readPDFSites(final HtmlPage page, final Date startDate) throws IOException {
		final List<Umsatz> umsaetze = new ArrayList<>();
		lastPdfToScanHit = false;
		HtmlPage pageInternal = page;
		boolean hasNext;

		do {
			// Web-Formular auslesen
			final List<Umsatz> transactions = findPDFsInTable(pageInternal, startDate);
			umsaetze.addAll(transactions);
			// hasNext is set only when a NEXT input is found and clicked, so a page without one,
			// or a reached cutoff, ends the loop.
			hasNext = false;

			if (!lastPdfToScanHit) {
				final HtmlTable table = (HtmlTable) pageInternal.getElementById(TABLE1);
				final DomNodeList<HtmlElement> inputButtons = table.getElementsByTagName("input");

				for (final HtmlElement htmlElement : inputButtons) {
					if (htmlElement.getId().equals("NEXT")) {
						hasNext = true;
						pageInternal = htmlElement.click();
					}
				}
			}

			// Weiter, solange das letzte PDF nicht erreicht ist und es eine Folgeseite gibt
		} while (!lastPdfToScanHit && hasNext);
		return umsaetze;
	}

	/**
	 * Reads statement rows on one page in order, parsing the billing date in cell 1 as
	 * day.month.year. Each row newer than the cutoff loads its PDF from the link in cell 2.
	 */
	private List<Umsatz> findPDFsInTable(final HtmlPage page, final Date startDate) {
		final List<Umsatz> umsaetze = new ArrayList<>();
		final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);

		final HtmlTable table = (HtmlTable) page.getElementById(TABLE1);
		final DomNodeList<HtmlElement> tables = table.getElementsByTagName("table");

		// Die zweite innere Tabelle enthält die Ergebnisse
		final HtmlTable table1 = (HtmlTable) tables.item(1);
		final HtmlTableBody tbBody = table1.getBodies().get(0);
		final List<HtmlTableRow> tbRows = tbBody.getRows();

		Iterator<HtmlTableRow> tbRowsIt = tbRows.iterator();
		// Abbruch, sobald das letzte relevante PDF erreicht ist
		while (tbRowsIt.hasNext() && !lastPdfToScanHit) {
			final HtmlTableRow tbRow = tbRowsIt.next();

			// Zeilen mit weniger als MIN_ROW_CELL_SIZE Zellen überspringen
			if (tbRow.getCells().size() < MIN_ROW_CELL_SIZE) {
				continue;
			}

			final String pdfDateString = tbRow.getCell(1).getTextContent().trim().replaceAll("\u00A0", "");
			Logger.debug(I18N.tr("TargoBankWebSiteTransactionsImpl.billingDate", pdfDateString));

			try {
				final Date pdfDate = sdf.parse(pdfDateString);

				// Abbruchbedingung: nicht älter als das Startdatum lesen
				if (pdfDate.before(startDate)) {
					Logger.debug(I18N.tr("TargoBankWebSiteTransactionsImpl.reachedLastPdf"));
					lastPdfToScanHit = true;
					continue;
				}

				// A dated row without a third cell has no link to follow.
				if (tbRow.getCells().size() <= 2) {
					continue;
				}

				final DomNode urlText = tbRow.getCell(2).getFirstChild();
				Logger.debug("URLtext: " + urlText);
				final HtmlAnchor anchor = getAnchorFromUrl(urlText, page);

				if (anchor != null) {
					final List<Umsatz> transactions = loadTransactionsFromPDF(anchor);
					umsaetze.addAll(transactions);
				}
			} catch (final ParseException e1) {
				// A row whose date does not parse is logged and skipped without setting the cutoff
				// flag.
				Logger.error(I18N.tr("TargoBankWebSiteTransactionsImpl.readPdfDateFailed", e1.getMessage()), e1);
			}
		}

		return umsaetze;
	}

	/**
	 * Prefix of the notice the site shows when the service is unavailable; getBookedTransactions
	 * checks the statements page for it first.
	 */
	private static final String CHECK_SERVICE = "Der Dienst ist derzeit nicht verf";
}
