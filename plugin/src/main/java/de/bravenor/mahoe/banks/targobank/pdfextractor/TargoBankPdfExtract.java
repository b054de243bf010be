/*
 * Adapts the shared PDF extractor to one bank's credit-card statement layout. It supplies separate
 * layouts for first, even and odd pages, finds the last page to read, drops stray dates and text
 * that fall outside the booking rows, and completes day-month booking dates with a year taken from
 * the invoice date. The resulting bookings are sorted newest first. Amounts and dates are parsed
 * by the transaction creator built from the collected booking dates and the fixed line height.
 */
package de.bravenor.mahoe.banks.targobank.pdfextractor;

import de.bravenor.mahoe.pdfextractor.AbstractBankPDFPage;
import de.bravenor.mahoe.pdfextractor.AbstractPdfExtractor;
import de.bravenor.mahoe.pdfextractor.AbstractTransactionCreator;
import de.bravenor.mahoe.pdfextractor.PdfBuchung;
import de.bravenor.mahoe.pdfextractor.PdfEintrag;
import de.willuhn.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.text.PDFTextStripper;

public class TargoBankPdfExtract extends AbstractPdfExtractor {

	/**
	 * Marker text; the first page that contains it ends the range of pages read.
	 */
	private static final String LAST_PAGE_TEXT = "Endsaldo:";
	private static final double LINE_HEIGH = 9.35;
	private static final NumberFormat N_FORMAT = NumberFormat
			.getInstance(Locale.GERMAN);

	public TargoBankPdfExtract(InputStream inputStream, final String kartenNummer) {
		super(inputStream, kartenNummer);
	}

	@Override
	protected void removeAnnotationsBookingDates(final List<PdfEintrag> buchungenDatum) {
		if (!buchungenDatum.isEmpty()) {
			final double xOfFirstDatum = buchungenDatum.get(0).getPositionX();
			Logger.trace("First date: " + xOfFirstDatum);

			// Walks backwards so removals do not shift entries not yet visited. Index 0 is the
			// reference and is never removed, so only dates whose X equals the first date's X
			// exactly (a double comparison) survive.
			for (int i = buchungenDatum.size() - 1; i > 0; i--) {
				Logger.trace("Check date x position: " + buchungenDatum.get(i).getPositionX());
				if (buchungenDatum.get(i).getPositionX() != xOfFirstDatum) {
					Logger.trace("Remove date as it is an annotation in the bottom");
					buchungenDatum.remove(i);
				}
			}
		}
	}

	@Override
	protected void removeAnnotations(final List<PdfEintrag> pdfWortList) {
		// Requires buchungsDaten to be non-empty. Example: a last booking date at Y 700 gives a
		// threshold of 690; a word at 689.5 is removed, one at 690 is kept.
		final double yOfFirstDatum = buchungsDaten.get(buchungsDaten.size() - 1)
				.getPositionY() - 10;
		Logger.debug("First: " + yOfFirstDatum);

		for (int i = pdfWortList.size() - 1; i >= 0; i--) {
			Logger.debug("Check: " + pdfWortList.get(i).getPositionY());
			if (pdfWortList.get(i).getPositionY() < yOfFirstDatum) {
				Logger.debug("Remove");
				pdfWortList.remove(i);
			}
		}

	}

	@Override
	protected void addYear(final List<PdfEintrag> entries) {
		// Rechnungsdatum extrahieren: Format dd.mm.yyyy
		final int rMonat = Integer.parseInt(rechungsDatum.substring(3, 5));
		final int rJahr = Integer.parseInt(rechungsDatum.substring(6, 10));

		for (final PdfEintrag entry : entries) {

			try {
				// Monat der Buchung ist größer als der aus dem Rechnungsdatum
				// -> Buchung aus dem Vorjahr!
				final int bMonat = Integer.parseInt(entry.getWort().substring(3, 5));
				// Example: invoice month 3; a booking in month 11 gets the invoice year minus one,
				// and a booking in month 2 gets the invoice year. The year is appended to the word
				// text as is.
				if (bMonat > rMonat) {
					entry.setWort(entry.getWort() + (rJahr - 1));
				} else {
					entry.setWort(entry.getWort() + rJahr);
				}
			} catch (final NumberFormatException e) {
				// Eintrag ohne lesbaren Monat bleibt unverändert
			}
		}
	}

	@Override
	protected AbstractTransactionCreator getTransactionCreator() {
		return new TargoBankTransactionCreator(buchungsDaten, LINE_HEIGH);
	}

	@Override
	protected NumberFormat getNumberFormat() {
		return N_FORMAT;
	}

	@Override
	protected AbstractBankPDFPage getBankPdfPageFirst() throws IOException {
		return new TargoBankPdfPageFirst();
	}

	@Override
	protected AbstractBankPDFPage getBankPdfPageEven() throws IOException {
		return new TargoBankPdfPageEven();
	}

	@Override
	protected AbstractBankPDFPage getBankPdfPageOdd() throws IOException {
		return new TargoBankPdfPageOdd();
	}

	@Override
	protected void reOrder(final List<PdfBuchung> buchungen) {
		buchungen.sort((buchung1, buchung2) -> {
			// Negating compareTo sorts by booking date in descending order, newest first.
			return buchung1.getBuchungsDatum().compareTo(buchung2.getBuchungsDatum()) * -1;
		});
	}

	@Override
	protected int getLastPage() throws IOException {
		// Falls back to the full page count when no page contains the marker. PDFTextStripper
		// pages are 1-based, so with the marker only on pages 3 and 4 of 5 the result is 3.
		int lastPage = document.getPages().getCount();
		PDFTextStripper textStripper = new PDFTextStripper();

		for (int pageNumber = 1; pageNumber <= document.getPages().getCount(); ++pageNumber) {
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
}
