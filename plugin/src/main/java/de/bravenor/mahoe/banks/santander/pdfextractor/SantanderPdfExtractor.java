/*
 * Reads Santander credit card statement PDFs by cutting fixed text regions out of the first, odd
 * and even page layouts and turning them into dated, signed amount entries, foreign currency pairs
 * and a clearing entry for the first page. Region text arrives as words of the form
 * "x#*#y#*#text", which each method splits on "#\\*#" to get the position and the word. The
 * foreign currency lists are parsed once per page into two fields, and lastPDPage records which
 * page they belong to, so getFremdwaehrungen and getFremdwaehrungsBetraege share a single parse.
 * Annotation filtering depends on buchungsDaten, so it needs the booking dates of the current page
 * to be loaded first.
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

public class SantanderPdfExtractor extends AbstractPdfExtractor {
	
	private static final String LAST_PAGE_TEXT = "NEUER SALDO IN EURO";
	private static final String HABEN_IDENTIFIER = "H";
	
	private static final double LINE_HEIGH = 9.35;
	private static final double MAX_POS_DATE_DIFF = 0.05;

	/**
	 * German grouping and decimal signs, so "1.234,56" parses to 1234.56.
	 */
	private static final NumberFormat N_FORMAT = NumberFormat.getInstance(Locale.GERMAN);
	
	/**
	 * Page whose foreign currency data is currently held in fremdwaehrung and fwBetraege; a
	 * different page triggers a new parse.
	 */
	private PDPage lastPDPage;

	/**
	 * Parallel to fwBetraege: the entry at each index belongs with the amount at the same index.
	 */
	private List<PdfEintrag> fremdwaehrung;
	
	private List<PdfEintrag> fwBetraege;

	private SantanderPdfPageFirst pageFirst ;

	
	public SantanderPdfExtractor(byte[] byteArray, String cardNumber) {
		super(byteArray, cardNumber);
		// The first page is located here. On IOException the error is only logged and
		// getBankPdfPageFirst tries again.
		try {
			pageFirst = new SantanderPdfPageFirst(document.getPages().get(0));
		}
		catch (IOException e) {
			Logger.error("Fehler beim Auslesen der ersten Seite");
		}
	}

	public SantanderPdfExtractor(InputStream inputStream, String kartenNummer) {
		super(inputStream, kartenNummer);
		try {
			pageFirst = new SantanderPdfPageFirst(document.getPages().get(0));
		}
		catch (IOException e) {
			Logger.error("Fehler beim Auslesen der ersten Seite");
		}
	}

	/**
	 * Builds the clearing booking from the first page's header regions; returns null when the
	 * regions cannot be read or the due date does not parse.
	 */
	public ClearingEntry getAusgleichsBuchung() {
		ClearingEntry buchung = null;
		
		PDPage page = document.getPage(0);
		try {
			AbstractBankPDFPage textAreas = getBankPdfPageFirst();
			textAreas.extractRegions(page);
			
			String kartenkonto = getKartenkonto(textAreas);
			String karteninhaber = super.getKarteninhaber(textAreas);
			String iban = super.getIban(textAreas);
			String bic = super.getBic(textAreas);
			
			BigDecimal saldo = getSaldo(textAreas);
			BigDecimal fBetrag = getFaelligBetrag(textAreas);
			BigDecimal betrag = BigDecimal.ZERO;
			// The amount stays zero when either value failed to parse; for example saldo -250.00
			// and due amount 50.00 give -200.00.
			if (saldo != null && fBetrag != null) betrag = saldo.add(fBetrag).setScale(2, RoundingMode.HALF_UP);
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
			Date datum = sdf.parse(getFaelligDatum(textAreas));
			
			buchung = new ClearingEntry(kartenkonto, karteninhaber, iban, bic, datum, betrag);
		}
		catch (IOException | ParseException e) {
			Logger.warn(I18N.tr("SantanderPdfExtractor.extractingDataFailed") + e.getMessage());
			Logger.warn(Arrays.toString(e.getStackTrace()));
		}
		
		return buchung;
	}


	/**
	 * Entry words start with day and month as "ddMM"; the year comes from the invoice date
	 * "dd.MM.yyyy".
	 */
	@Override
	protected void addYear(List<PdfEintrag> pdfBuchungen) { // NOSONAR
		int rMonat = Integer.parseInt(rechungsDatum.substring(3, 5)); 
		int rJahr = Integer.parseInt(rechungsDatum.substring(6, 10));
		
		for (PdfEintrag buchung : pdfBuchungen) {
			String datum = buchung.getWort().substring(0, 2) + "." + buchung.getWort().substring(2, 4) + ".";
			int bMonat = Integer.parseInt(buchung.getWort().substring(2, 4)); 
			// A month after the invoice month belongs to the previous year: with invoice month 01
			// and year Y, "2812" becomes "28.12." plus Y-1.
			if (bMonat > rMonat) {
				buchung.setWort(datum + (rJahr - 1));
			}
			else {
				buchung.setWort(datum + rJahr);
			}
		}
	}
	
	@Override
	protected AbstractBankPDFPage getBankPdfPageEven() throws IOException {
		return new SantanderPdfPageEven();
	}
	
	/**
	 * Built lazily only if the constructor could not read the first page; later calls return the
	 * same instance.
	 */
	@Override
	protected AbstractBankPDFPage getBankPdfPageFirst() throws IOException {
		if (pageFirst == null) {
			pageFirst = new SantanderPdfPageFirst(document.getPages().get(0));
		}
		return pageFirst;
	}

	@Override
	protected AbstractBankPDFPage getBankPdfPageOdd() throws IOException {
		return new SantanderPdfPageOdd();
	}
	
	/**
	 * Turns each non-empty line of the "betrag" region into a signed amount entry, then drops
	 * entries below the last booking date.
	 */
	@Override
	protected List<PdfEintrag> getBetraege(AbstractBankPDFPage textAreas) {
		List<PdfEintrag> betraege = new ArrayList<>();

		String regioText = textAreas.getTextForRegion("betrag");
		String lineSeparator = textAreas.getLineSeparator();
		
		String[] lines = regioText.split(lineSeparator);
		
		for (String line : lines) {
			Logger.trace("Line (betrag): >" + line + "<");
			if (StringUtils.isNotEmpty(line)) {
				readBetragfromLine(line, betraege);
			}
		} 
		
		removeAnnotations(betraege);
		
		return betraege;
	}

	@Override
	protected List<PdfEintrag> getFremdwaehrungen(AbstractBankPDFPage textAreas) {
		// Parses only when the page changes, so the call pair for one page reads the region once.
		if (!textAreas.getCurrentPage().equals(lastPDPage)) {
			setFremdWaehrungenAndBetraegeFrom(textAreas);
		}
		return fremdwaehrung;
	}

	@Override
	protected List<PdfEintrag> getFremdwaehrungsBetraege(AbstractBankPDFPage textAreas) {
		if (!textAreas.getCurrentPage().equals(lastPDPage)) {
			setFremdWaehrungenAndBetraegeFrom(textAreas);
		}
		return fwBetraege;
	}

	/**
	 * Strips each page alone and returns the 1-based number of the first page containing the
	 * closing balance text, or the page count if none does.
	 */
	@Override
	protected int getLastPage() throws IOException {
		int lastPage = document.getPages().getCount(); 
		PDFTextStripper textStripper = new PDFTextStripper();
		for (int pageNumber = 1; pageNumber <= document.getPages().getCount(); pageNumber++) {
			textStripper.setStartPage(pageNumber);
			textStripper.setEndPage(pageNumber);
			String pageText = textStripper.getText(document);
			if (pageText.contains(LAST_PAGE_TEXT)) {
				lastPage = pageNumber;
				break;
			}
		}

		return lastPage;
	}
	
	@Override
	protected NumberFormat getNumberFormat() {
		return N_FORMAT;
	}

	@Override
	protected BigDecimal getSaldo(AbstractBankPDFPage textAreas) { // NOSONAR
		String regioText = textAreas.getTextForRegion("saldo");
		// Ein nachgestelltes 'H' kennzeichnet ein Guthaben -> positives Vorzeichen
		String[] woerter = regioText.split(" ");
		
		// The third part of the first word is the amount text; a second word carries the credit
		// marker.
		String[] saldoText = woerter[0].split("#\\*#");
			
		Logger.trace("PT (saldo): " + saldoText.length);
		// Every balance starts negative; only a trailing 'H' flips it, e.g. "1.234,56" with "H"
		// gives -1234.56 negated to 1234.56.
		String saldoString = "-" + saldoText[2].replace("\n", "");
		
		saldoString = saldoString.replace("\r", "");
		saldoString = saldoString.replace(" ", "");
		BigDecimal saldo = null;
		try {
			saldo = new BigDecimal(numFormat.parse(saldoString).toString());
			if (woerter.length == 2) {
				String[] testHaben = woerter[1].split("#\\*#");
				if (HABEN_IDENTIFIER.equals(testHaben[2].trim())) saldo = saldo.negate();
			}
		}
		catch (ParseException e) {
			Logger.warn(I18N.tr("SantanderPdfExtractor.saldoNotFound", e.getMessage()));
		}
		
		return saldo;
	}

	@Override
	protected AbstractTransactionCreator getTransactionCreator() {
		// The creator gets the booking dates and the line height to group lines into transactions.
		return new SantanderTransactionCreator(buchungsDaten, LINE_HEIGH);
	}
	

	/**
	 * Entfernt Annotationen am ende der Seite, durch die Positionierung,
	 * ähnlich zu removeAnnotationsBookingDates, Löschen durch Zeilenabstand
	 * nach dem buchungsDaten das erste Datum darstellt.
	 * @param pdfWortList die Liste der Wörter
	 */
	@Override
	protected void removeAnnotations(List<PdfEintrag> pdfWortList) {
		// The cut-off lies 10 points below the last booking date; with that date at y 500, an
		// entry at y 480 is removed. Requires buchungsDaten to hold at least one entry.
		double yOfFirstDatum = buchungsDaten.get(buchungsDaten.size()-1).getPositionY() - 10.0;
		
		Logger.trace("First: " + yOfFirstDatum);
		
		// Runs backwards so removals do not shift the indices still to be checked.
		for (int i = pdfWortList.size()-1; i >= 0; i--) {
			Logger.trace("Check: " + pdfWortList.get(i).getPositionY());
			if (pdfWortList.get(i).getPositionY() < yOfFirstDatum) {
				Logger.trace("Remove");
				pdfWortList.remove(i);
			}
		}	
	}
	
	/**
	 * Keeps only dates aligned with the first date's column; anything more than 0.05 points off in
	 * x is dropped.
	 */
	@Override
	protected void removeAnnotationsBookingDates(List<PdfEintrag> buchungenDatum) {

		if (!buchungenDatum.isEmpty()){
			double xOfFirstDatum = buchungenDatum.get(0).getPositionX();
			Logger.trace("First date: " + xOfFirstDatum);

			// Stops before index 0, so the first date is always kept as the reference.
			for (int i = buchungenDatum.size()-1; i > 0; i--) {
				Logger.trace("Check date x position: " + buchungenDatum.get(i).getPositionX());
				double xPosDiff = Math.abs(buchungenDatum.get(i).getPositionX() - xOfFirstDatum);
				if ( xPosDiff > MAX_POS_DATE_DIFF) {
					Logger.trace("Remove date as it is an annotation in the bottom");
					buchungenDatum.remove(i);
				}
			}
		}
	}
	
	@Override
	protected void reOrder(List<PdfBuchung> buchungen) {
		// Negating the comparison sorts by booking date from newest to oldest.
		buchungen.sort((buchung1,buchung2) ->   
						buchung1.getBuchungsDatum().compareTo(buchung2.getBuchungsDatum()) * -1 ); 
	}
	
	/**
	 * Always adds one entry to each list, with an empty word when a text is missing, so the two
	 * lists stay index-aligned.
	 */
	private void addCurrencyAndValue(String waehrungText, String betragText) {
		PdfEintrag pdfWaehrung = new PdfEintrag();
		if (StringUtils.isEmpty(waehrungText)) {
		    pdfWaehrung.setWort("");
		}
		else {
			String[] wortInfo = waehrungText.split("#\\*#");
			pdfWaehrung.setPositionX(Double.valueOf(wortInfo[0]));
			pdfWaehrung.setPositionY(Double.valueOf(wortInfo[1]));
			pdfWaehrung.setWort(Utils.removeEOL(wortInfo[2]));			
		}
		
		PdfEintrag pdfBetrag = new PdfEintrag();
		if (StringUtils.isEmpty(betragText)) {
			pdfBetrag.setWort("");
		}
		else {
			String[] wortInfo = betragText.split("#\\*#");
			pdfBetrag.setPositionX(Double.valueOf(wortInfo[0]));
			// The amount takes the currency's y so both entries of a pair share a row for
			// annotation filtering.
			pdfBetrag.setPositionY(pdfWaehrung.getPositionY());
			pdfBetrag.setWort(Utils.removeEOL(wortInfo[2]));
		}
		fremdwaehrung.add(pdfWaehrung);
		fwBetraege.add(pdfBetrag);
	}

	private BigDecimal getFaelligBetrag(AbstractBankPDFPage textAreas) {
		String[] parsedText = textAreas.getTextForRegion("faelligbetrag").split("#\\*#");
		String fBetragString = Utils.removeEOL(parsedText[2]);
		
		fBetragString = fBetragString.replace(" ", "");
		BigDecimal fBetrag = null;
		
		try {
			// Converted through double, so the value carries the binary rounding of the parsed
			// number; null if parsing fails.
			fBetrag = BigDecimal.valueOf(numFormat.parse(fBetragString).doubleValue());
		} catch (ParseException e) {
			Logger.warn(I18N.tr("SantanderPdfExtractor.clearingAmountNotFound") + e.getMessage());
		}
		return fBetrag;
	}

	private String getFaelligDatum(AbstractBankPDFPage textAreas) {
		String[] parsedText = textAreas.getTextForRegion("faelligdatum").split("#\\*#");
		return Utils.removeEOL(parsedText[2]);
	}
	
	private void readBetragfromLine(String line, List<PdfEintrag> betraege) {
		String[] woerter = line.split(" ");
		// Ein zweites Wort 'H' kennzeichnet einen Habenbetrag, der positiv bleibt;
		// alle anderen Beträge erhalten ein negatives Vorzeichen
		
		if (woerter.length <= 0 || woerter.length > 2) return;
		
		boolean isHaben = false;
		if (woerter.length == 2) {
			String[] testHaben = woerter[1].split("#\\*#");
			if (HABEN_IDENTIFIER.equals(testHaben[2].trim())) isHaben = true;
		}
		
		String wort = woerter[0];
		String[] wortInfo = wort.split("#\\*#");

		// Words without all three position parts are skipped.
		if (wortInfo.length == WORT_INFO_LENGTH) {
			if (!isHaben) {
				// Non-credit amounts get a leading minus, e.g. "12,50" becomes "-12,50"; with an
				// 'H' word it stays "12,50".
				wortInfo[2] = '-' + wortInfo[2];
			}
			
			PdfEintrag pdfEintrag = new PdfEintrag();
			pdfEintrag.setPositionX(Double.valueOf(wortInfo[0]));
			pdfEintrag.setPositionY(Double.valueOf(wortInfo[1]));
			pdfEintrag.setWort(Utils.removeEOL(wortInfo[2]));
			
			betraege.add(pdfEintrag);
		}
		
	}

	/**
	 * Rebuilds both foreign currency lists for the page in textAreas and records that page in
	 * lastPDPage.
	 */
	private void setFremdWaehrungenAndBetraegeFrom(AbstractBankPDFPage textAreas) {
		
		fremdwaehrung = new ArrayList<>();
		fwBetraege = new ArrayList<>();
		
		String regioText = textAreas.getTextForRegion("fremdwaehrungsbetrag");
		String lineSeparator = textAreas.getLineSeparator();
		
		// A region holding only the line separator is treated as empty, so no blank pair is
		// produced.
		if (lineSeparator.equals(regioText)) regioText = "";
		
		String[] lines = regioText.split(lineSeparator);

		boolean multiLine = false;
		String waehrungText = "";
		for (String line : lines) {
			
			Logger.debug("Line (fwBetrag): >" + line + "<");
			
			if (StringUtils.isNotEmpty(line)) {

				String[] woerter = line.split(" ");

				Logger.debug("Anzahl Wörter: " + woerter.length);

		
				// A single word alternates roles: the first is taken as currency and the next
				// single word as its amount, for pairs split over two lines.
				if (woerter.length == 1) {
					if (multiLine) {
						multiLine = false;
						String betragText = woerter[0];
						addCurrencyAndValue(waehrungText, betragText);
					}
					else {
						multiLine = true;
						waehrungText = woerter[0];
					}
				}
				else {
					// A two-word line is a complete pair and discards any currency still waiting
					// for its amount.
					if (woerter.length == 2) {
						multiLine = false;
						waehrungText = woerter[0];
						String betragText = woerter[1];
						addCurrencyAndValue(waehrungText, betragText);
					}
				}

			}
		} 

		// Both lists are filtered with the same cut-off and each amount shares its currency's y,
		// so the pairs are kept or dropped together.
		removeAnnotations(fremdwaehrung);
		removeAnnotations(fwBetraege);
		
		lastPDPage = textAreas.getCurrentPage();		
	}

}
