/*
 * Extracts credit-card statement data from a Santander PDF for the shared AbstractPdfExtractor
 * pipeline. Page layouts come from the First, Even and Odd page classes, and their named regions
 * are read here as text in which each word is encoded as "x#*#y#*#text". An amount followed by an
 * "H" is a credit and stays positive; every other amount is made negative. Dates get their year
 * from the invoice date, and entries whose y is more than 10 under the last booking date are
 * dropped as annotations. Foreign-currency data is parsed once per page and cached in two
 * index-aligned lists keyed by lastpage, while getAusgleichsBuchung builds the clearing entry from
 * first-page header fields.
 */
package de.bravenor.mahoe.banks.santander.pdfextractor;

import de.bravenor.mahoe.banks.santander.clearing.ClearingEntry;
import de.bravenor.mahoe.pdfextractor.AbstractBankPDFPage;
import de.bravenor.mahoe.pdfextractor.AbstractPdfExtractor;
import de.bravenor.mahoe.pdfextractor.AbstractTransactionCreator;
import de.bravenor.mahoe.pdfextractor.PdfBuchung;
import de.bravenor.mahoe.pdfextractor.PdfEintrag;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;

public class SantanderPdfExtractor extends AbstractPdfExtractor
{
	/**
	 * Marker text; getLastPage treats the first page containing it as the last booking page.
	 */
	private static final String LAST_PAGE_TEXT = "NEUER SALDO IN EURO";
	/**
	 * Text of a second word after an amount that marks a credit; without it the amount is made
	 * negative.
	 */
	private static final String HABEN_IDENTIFIER = "H";
	/**
	 * Line height handed to SantanderTransactionCreator in getTransactionCreator.
	 */
	private static final double LINE_HEIGH = 9.35d;
	/**
	 * Tolerance for booking-date x positions; removeAnnotationsBookingDates drops dates whose x
	 * differs from the first date's x by more than this.
	 */
	private static final double MAX_POS_DATE_DIFF = 0.05d;
	private static final NumberFormat N_FORMAT = NumberFormat.getInstance(Locale.GERMAN);

	/**
	 * Currency entries of the page parsed last; index i pairs with index i of fwBetraege, because
	 * addCurrencyAndValue fills both lists together.
	 */
	private List<PdfEintrag> fremdwaehrung;
	private List<PdfEintrag> fwBetraege;
	/**
	 * Page for which fremdwaehrung and fwBetraege were built; it is null until the first parse, so
	 * the first request on any page triggers parsing.
	 */
	private PDPage lastpage;

	public SantanderPdfExtractor(InputStream inputStream, String kartenNummer) {
		super(inputStream, kartenNummer);
	}

	@Override
	protected void removeAnnotationsBookingDates(List<PdfEintrag> buchungenDatum)
	{
		// Dates whose x-position differs from the first date are treated as annotations and removed

		if (!buchungenDatum.isEmpty())
		{
			// The first date is the reference and is never removed: with it at 33.35, a date at
			// 33.38 (difference 0.03) stays and one at 40.0 is removed.
			double xOfFirstDatum = buchungenDatum.get(0).getPositionX();
			Logger.trace("First date: " + xOfFirstDatum);

			// Runs backwards and stops before index 0, so a removal never shifts entries that are
			// still to be checked.
			for (int i = buchungenDatum.size() - 1; i > 0; i--)
			{
				Logger.trace("Check date x position: " + buchungenDatum.get(i).getPositionX());
				double xPosDiff = Math.abs(buchungenDatum.get(i).getPositionX() - xOfFirstDatum);

				if (xPosDiff > MAX_POS_DATE_DIFF)
				{
					Logger.trace("Remove date as it is an annotation in the bottom");
					buchungenDatum.remove(i);
				}
			}
		}
	}

	/**
	 * Builds the clearing entry from header fields on page 0 only; returns null if region
	 * extraction or date parsing throws, after logging the error.
	 */
	public ClearingEntry getAusgleichsBuchung() {

		// Nur auf der ersten Seite sind die Attribute zu finden

		ClearingEntry buchung = null;

		PDPage page = document.getPage(0);
		try {
			// determine the regions in the PDF document
			AbstractBankPDFPage textAreas = new SantanderPdfPageFirst();
			textAreas.extractRegions(page);

			// get API needed data
			String kartenkonto = getKartenkonto(textAreas);
			String karteninhaber = super.getKarteninhaber(textAreas);
			String iban = super.getIban(textAreas);
			String bic = super.getBic(textAreas);

			// amount to clear is the sum of balance and clearing amount
			BigDecimal saldo = getSaldo(textAreas);
			BigDecimal fBetrag = getFaelligBetrag(textAreas);
			BigDecimal betrag = BigDecimal.ZERO;
			// If either value failed to parse and is null, the amount stays zero rather than
			// failing; otherwise, for example, -250.50 plus 50.00 gives -200.50.
			if ((saldo != null) && (fBetrag != null))
			{
				betrag = saldo.add(fBetrag).setScale(2, RoundingMode.HALF_UP);
			}

			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
			// The due-date text must match dd.MM.yyyy, or the ParseException leaves the result
			// null.
			Date datum = sdf.parse(getFaelligDatum(textAreas));

			buchung = new ClearingEntry(kartenkonto, karteninhaber, iban, bic, datum, betrag);

		} catch (IOException | ParseException e) {
			Logger.warn(I18N.tr("SantanderPdfExtractor.extractingDataFailed") + e.getMessage());
			Logger.warn(Arrays.toString(e.getStackTrace()));
		}

		return buchung;
	}

	/**
	 * Turns each "ddmm" word into "dd.mm.yyyy", reading rechungsDatum as "dd.mm.yyyy" (month at
	 * 3-5, year at 6-10). A booking month later than the invoice month belongs to the previous
	 * year: with invoice month 1 of year Y, "2812" becomes "28.12." plus Y-1, while "0301" becomes
	 * "03.01." plus Y.
	 */
	@Override
	protected void addYear(List<PdfEintrag> entries)
	{
		int rMonat = Integer.parseInt(rechungsDatum.substring(3, 5));
		int rJahr = Integer.parseInt(rechungsDatum.substring(6, 10));

	    for (PdfEintrag entry : entries)
	    {
	    	// die Buchungen enthalten ein Datum der Form "ddmm"
		    String datum = entry.getWort().substring(0, 2) + "." + entry.getWort().substring(2,4) + ".";

		    // Liegt der Monat der Buchung nach dem Monat des Rechnungsdatums, wird das Vorjahr gesetzt,
		    // sonst das Jahr des Rechnungsdatums.

			int bMonat = Integer.parseInt(entry.getWort().substring(2, 4));
			if (bMonat > rMonat)
			{
				entry.setWort(datum + (rJahr - 1));
		    } else {
		    	entry.setWort(datum + rJahr);
		    }
	    }
	}

	@Override
	protected AbstractBankPDFPage getBankPdfPageEven() throws IOException {
		return new SantanderPdfPageEven();
	}

	@Override
	protected AbstractBankPDFPage getBankPdfPageFirst() throws IOException {
		return new SantanderPdfPageFirst();
	}

	@Override
	protected AbstractBankPDFPage getBankPdfPageOdd() throws IOException {
		return new SantanderPdfPageOdd();
	}


	/**
	 * Parses each nonempty line of the "betrag" region through readBetragfromLine, then
	 * removeAnnotations drops entries under the booking-date area.
	 */
	@Override
	protected List<PdfEintrag> getBetraege(AbstractBankPDFPage textAreas) {

		List<PdfEintrag> betraege = new ArrayList<>();
		String regioText = textAreas.getTextForRegion ("betrag");
		String lineSeparator = textAreas.getLineSeparator();

		String[] lines = regioText.split(lineSeparator);

		for (String line : lines)
		{
			Logger.trace("Line (betrag): >" + line + "<");

			if (StringUtils.isNotEmpty(line))
			{
				readBetragfromLine(line, betraege);
			}

		}

		removeAnnotations(betraege);
		return betraege;
	}

	/**
	 * This method and getFremdwaehrungsBetraege share one parse per page: whichever runs first on
	 * a new page rebuilds both lists, and the other then returns them unchanged.
	 */
	@Override
	protected List<PdfEintrag> getFremdwaehrungen(AbstractBankPDFPage textAreas)
	{
		if (!textAreas.getCurrentPage().equals(lastpage))
		{
			setFremdWaehrungenAndBetraegeFrom(textAreas);
		}

		return fremdwaehrung;
	}

	/**
	 * Uses the same page check as getFremdwaehrungen, so both lists come from the same parse.
	 */
	@Override
	protected List<PdfEintrag> getFremdwaehrungsBetraege(AbstractBankPDFPage textAreas)
	{
		if (!textAreas.getCurrentPage().equals(lastpage))
		{
			setFremdWaehrungenAndBetraegeFrom(textAreas);
		}

		return fwBetraege;
	}

	/**
	 * Scans pages from 1, since PDFTextStripper page numbers are 1-based, and returns the first
	 * page containing LAST_PAGE_TEXT; if no page does, the total page count is returned.
	 */
	@Override
	protected int getLastPage() throws IOException
	{
		int lastPage = document.getPages().getCount();

		// Die letzte Buchungsseite ist die erste Seite, die den Text des neuen Saldos enthält.
		PDFTextStripper textStripper = new PDFTextStripper();

		for (int pageNumber = 1; pageNumber <= document.getPages().getCount(); pageNumber++)
		{
			textStripper.setStartPage(pageNumber);
			textStripper.setEndPage(pageNumber);

			String pageText = textStripper.getText(document);

			if (pageText.contains(LAST_PAGE_TEXT))
			{
				lastPage = pageNumber;
				break;
			}
		}

		return lastPage;
	}

	@Override
	protected NumberFormat getNumberFormat()
	{
		return N_FORMAT;
	}

	/**
	 * Reads the first word of the "saldo" region as "x#*#y#*#text", prefixes a minus so the
	 * balance is negative by default, and strips CR, LF and spaces before parsing. Returns null if
	 * parsing fails.
	 */
	@Override
	protected BigDecimal getSaldo(AbstractBankPDFPage textAreas)
	{
		String regioText = textAreas.getTextForRegion ("saldo");

		String[] woerter = regioText.split(" ");
		String[] saldoText = woerter[0].split("#\\*#");
		Logger.trace("PT (saldo): " + saldoText.length);

		String saldoString = "-" + saldoText[2].replace("\n", "");
		saldoString = saldoString.replace("\r", "");
		saldoString = saldoString.replace(" ", "");
		BigDecimal saldo = null;

		try {
			saldo = new BigDecimal(numFormat.parse(saldoString).toString());

			// check if there is a "H" of Haben (credit) -> +
			if (woerter.length == 2)
			{
				String[] testHaben = woerter[1].split("#\\*#");
				if (HABEN_IDENTIFIER.equals(testHaben[2].trim()))
				{
					saldo = saldo.negate();
				}
			}

		} catch (ParseException e) {
			Logger.warn(I18N.tr("SantanderPdfExtractor.saldoNotFound", e.getMessage()));
		}

		return saldo;
	}

	@Override
	protected AbstractTransactionCreator getTransactionCreator()
	{
		// Hands the booking dates in buchungsDaten, together with LINE_HEIGH, to the creator.
		return new SantanderTransactionCreator(buchungsDaten, LINE_HEIGH);
	}

	/**
	 * The threshold is the y of the last entry in buchungsDaten minus 10, so buchungsDaten must
	 * hold at least one entry. With that y at 700 the threshold is 690: an entry at y 685 is
	 * removed and one at 695 is kept.
	 */
	@Override
	protected void removeAnnotations(List<PdfEintrag> pdfWortList)
	{
		// If there is a annotation in the bottom, try to remove it by removing all entries which are
		// bellow the first date of a booking
		double yOfFirstDatum = buchungsDaten.get(buchungsDaten.size() - 1).getPositionY() - 10;
		Logger.trace("First: " + yOfFirstDatum);

		// Iterates backwards so that removing index i leaves the indices still to be checked
		// unchanged.
		for (int i = pdfWortList.size()-1; i >= 0; i--)
		{
			Logger.trace("Check: " + pdfWortList.get(i).getPositionY());

			if (pdfWortList.get(i).getPositionY() < yOfFirstDatum)
			{
				Logger.trace("Remove");
				pdfWortList.remove(i);
			}
		}
	}

	/**
	 * Negating compareTo puts the newest booking date first; equal dates compare as 0 and keep
	 * their order, because List.sort is stable.
	 */
	@Override
	protected void reOrder(List<PdfBuchung> buchungen)
	{
		// sort descending by booking date
		buchungen.sort((buchung1, buchung2) -> buchung1.getBuchungsDatum().compareTo(buchung2.getBuchungsDatum()) * (-1) );
	}

	/**
	 * Adds exactly one entry to each of fremdwaehrung and fwBetraege, so the two lists stay
	 * index-aligned even when a text is empty; an empty text gives an entry with an empty word and
	 * no position set.
	 */
	private void addCurrencyAndValue(String  waehrungText, String betragText)
	{
		PdfEintrag pdfWaehrung = new PdfEintrag();

		if (StringUtils.isEmpty(waehrungText))
		{
			pdfWaehrung.setWort("");
		} else {
			String[] wortInfo = waehrungText.split("#\\*#");
			pdfWaehrung.setPositionX(Double.valueOf(wortInfo[0]));
			pdfWaehrung.setPositionY(Double.valueOf(wortInfo[1]));
			pdfWaehrung.setWort(Utils.removeEOL(wortInfo[2]));
		}

		PdfEintrag pdfBetrag = new PdfEintrag();

		if (StringUtils.isEmpty(betragText))
		{
			pdfBetrag.setWort("");
		} else {
			String[] wortInfo = betragText.split("#\\*#");
			pdfBetrag.setPositionX(Double.valueOf(wortInfo[0]));
			// The amount takes the currency's y, not its own, so a two-line entry sits on one row
			// and removeAnnotations keeps or drops both halves together.
			pdfBetrag.setPositionY(pdfWaehrung.getPositionY());
			pdfBetrag.setWort(Utils.removeEOL(wortInfo[2]));
		}

		fremdwaehrung.add(pdfWaehrung);
		fwBetraege.add(pdfBetrag);
	}

	/**
	 * Uses the third field of the "faelligbetrag" region with line ends and spaces removed; the
	 * value passes through a double before it becomes a BigDecimal, and null is returned if
	 * parsing fails.
	 */
	private BigDecimal getFaelligBetrag(AbstractBankPDFPage textAreas)
	{
		String[] parsedText = textAreas.getTextForRegion ("faelligbetrag").split("#\\*#");
		String fBetragString = Utils.removeEOL(parsedText[2]);

		// remove spaces
		fBetragString = fBetragString.replace(" ", "");
		BigDecimal fBetrag = null;

		try {
			fBetrag = BigDecimal.valueOf(numFormat.parse(fBetragString).doubleValue());
		} catch (ParseException e) {
			Logger.warn(I18N.tr("SantanderPdfExtractor.clearingAmountNotFound") + e.getMessage());
		}

		return fBetrag;
	}

	/**
	 * Returns the third field of the "faelligdatum" region without line ends; getAusgleichsBuchung
	 * parses it as dd.MM.yyyy.
	 */
	private String getFaelligDatum(AbstractBankPDFPage textAreas)
	{
		String[] parsedText = textAreas.getTextForRegion ("faelligdatum").split("#\\*#");
		return Utils.removeEOL(parsedText[2]);
	}

	/**
	 * Handles lines of one word (an amount) or two words (an amount plus a marker) and skips all
	 * other lines. For example, "100#*#500#*#12,34" alone becomes the word "-12,34" at x 100, y
	 * 500; followed by a word whose text is "H", it stays "12,34".
	 */
	private void readBetragfromLine(String line, List<PdfEintrag> betraege)
	{
		String[] woerter = line.split(" ");

		if ((woerter.length > 0) && (woerter.length <= 2))
		{
			// Buchungen im Haben sind durch ein H hinter dem Betrag gekennzeichnet

			boolean isHaben = false;

			if (woerter.length == 2)
			{
				String[] testHaben = woerter[1].split("#\\*#");
				if (HABEN_IDENTIFIER.equals(testHaben[2].trim()))
				{
					isHaben = true;
				}
			}

			String wort = woerter[0];
			String[] wortInfo = wort.split("#\\*#");

			// A first word that does not have exactly three fields adds nothing.
			if (wortInfo.length == 3)
			{
				// die Debit-Beträge haben ein Minus
				if (!isHaben)
				{
					wortInfo[2] = '-' + wortInfo[2];
				}

				PdfEintrag pdfEintrag = new PdfEintrag();
				pdfEintrag.setPositionX(Double.valueOf(wortInfo[0]));
				pdfEintrag.setPositionY(Double.valueOf(wortInfo[1]));
				pdfEintrag.setWort(Utils.removeEOL(wortInfo[2]));
				betraege.add(pdfEintrag);
			}
		}
	}

	/**
	 * Replaces both lists, then walks the "fremdwaehrungsbetrag" region line by line. A two-word
	 * line is a complete currency/amount pair. A one-word line is held as the currency and paired
	 * with the next one-word line. A held currency is replaced by a following two-word line, and
	 * lines of three or more words are ignored without clearing it.
	 */
	private void setFremdWaehrungenAndBetraegeFrom(AbstractBankPDFPage textAreas)
	{
		// Ein Eintrag besteht aus Währung und Betrag, entweder in einer Zeile oder auf zwei Zeilen verteilt
		fremdwaehrung = new ArrayList<>();
		fwBetraege = new ArrayList<>();

		String regioText = textAreas.getTextForRegion ("fremdwaehrungsbetrag");
		String lineSeparator = textAreas.getLineSeparator();

		// A region holding only the separator counts as empty; splitting "" gives one empty line,
		// which the loop skips.
		if (lineSeparator.equals(regioText))
		{
			regioText = "";
		}
		String[] lines = regioText.split(lineSeparator);

		boolean multiLine = false;
		String waehrungText = "";

		for (String line : lines)
		{
			Logger.debug ("Line (fwBetrag): >" + line + "<");

			if (StringUtils.isNotEmpty(line))
			{
				String[] woerter = line.split(" ");
				Logger.debug("Anzahl Wörter: " + woerter.length);

				if (woerter.length == 1)
				{
					if (multiLine)
					{
						// second line of a two line entry -> currency is already set by previous line
						// final line for this entry -> add currency and amount
						multiLine = false;
						String betragText = woerter[0];
						addCurrencyAndValue (waehrungText, betragText);
					} else {
						// first line of a multi line entry -> only sure if the next line is an entry
						multiLine = true;
						waehrungText = woerter[0];
					}
				} else if (woerter.length == 2)
				{
					multiLine = false;
					waehrungText = woerter[0];
					String betragText = woerter[1];
					addCurrencyAndValue (waehrungText, betragText);
				}
			}
		}

		// Each amount that has text carries its currency's y (see addCurrencyAndValue), so such
		// pairs are removed together and the lists stay aligned.
		removeAnnotations(fremdwaehrung);
		removeAnnotations(fwBetraege);

		// save last page we searched for foreign currency related data
		lastpage = textAreas.getCurrentPage();
	}
}
