/*
 * Defines the first-page layout in two maps. defineFirstPageRegions adds the header fields used
 * for the clearing entry, and defineRegions adds the booking-table columns. The table columns
 * repeat the keys and x arguments of the even and odd layouts but use 15.0 and 11.0 as second and
 * fourth arguments.
 */
package de.bravenor.mahoe.banks.santander.pdfextractor;

import de.bravenor.mahoe.pdfextractor.AbstractBankPDFPage;
import de.bravenor.mahoe.pdfextractor.AbstractBankPDFPageFirst;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SantanderPdfPageFirst extends AbstractBankPDFPageFirst
{
	private static final double BUCH_DATUM_X_POS = 33.35d;

	public SantanderPdfPageFirst() throws IOException {}

	@Override
	protected Map<String, Rectangle> defineFirstPageRegions()
	{
		Map<String, Rectangle> regions = new HashMap<>();

		// Felder für den Ausgleich der Abrechnung

		regions.put("kartenkonto", AbstractBankPDFPage.getRectangleFrom(12.5, 3.3, 4.0, 0.6));
		regions.put("karteninhaber", AbstractBankPDFPage.getRectangleFrom(12.5, 4.3, 4.0, 0.6));
		regions.put("rechnungsdatum", AbstractBankPDFPage.getRectangleFrom(17.0, 6.5, 2.0, 0.5));
		// SantanderPdfExtractor reads "saldo", "faelligbetrag" and "faelligdatum" by these names
		// and takes the third "#*#" field of each, so renaming a key breaks that lookup.
		regions.put("saldo", AbstractBankPDFPage.getRectangleFrom(17.0, 7.6, 3.0, 0.8));
		regions.put("faelligbetrag", AbstractBankPDFPage.getRectangleFrom(17.0, 8.3, 3.0, 0.8));
		regions.put("faelligdatum", AbstractBankPDFPage.getRectangleFrom(17.0, 8.9, 3.0, 0.8));
		regions.put("faelligiban", AbstractBankPDFPage.getRectangleFrom(14.5, 27.8, 8.0, 0.3));
		regions.put("faelligbic", AbstractBankPDFPage.getRectangleFrom(14.5, 28.1, 8.0, 0.3));

		return regions;
	}

	@Override
	protected Map<String, Rectangle> defineRegions()
	{
		Map<String, Rectangle> regions = new HashMap<>();

		// Uses the same column keys and x arguments as the even and odd layouts; only the second
		// and fourth arguments differ.
		regions.put("buchungsdatum", AbstractBankPDFPage.getRectangleFrom(1.1, 15.0, 1.5, 11.0));
		regions.put("beschreibung", AbstractBankPDFPage.getRectangleFrom(2.9, 15.0, 9.7, 11.0));
		regions.put("kurs", AbstractBankPDFPage.getRectangleFrom(14.6, 15.0, 1.4, 11.0));
		regions.put("fremdwaehrung", AbstractBankPDFPage.getRectangleFrom(30.9, 15.0, 1.9, 11.0));
		regions.put("fremdwaehrungsbetrag", AbstractBankPDFPage.getRectangleFrom(12.6, 15.0, 1.9, 11.0));
		regions.put("kaufdatum", AbstractBankPDFPage.getRectangleFrom(16.2, 15.0, 1.4, 11.0));
		regions.put("betrag", AbstractBankPDFPage.getRectangleFrom(17.8, 15.0, 2.1, 11.0));

		return regions;
	}

	@Override
	protected double getXPos() {
		return BUCH_DATUM_X_POS;
	}
}
