/*
 * Defines the regions of the even-page layout: seven booking-table columns that share the same
 * second and fourth arguments. SantanderPdfExtractor reads regions by these key strings, such as
 * "betrag" and "fremdwaehrungsbetrag", so the keys must stay in step with it.
 */
package de.bravenor.mahoe.banks.santander.pdfextractor;

import de.bravenor.mahoe.pdfextractor.AbstractBankPDFPage;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SantanderPdfPageEven extends AbstractBankPDFPage
{
	/**
	 * All three Santander page classes return this same value from getXPos.
	 */
	private static final double BUCH_DATUM_X_POS = 33.35d;

	public SantanderPdfPageEven() throws IOException {}

	@Override
	protected Map<String, Rectangle> defineRegions()
	{
		Map<String, Rectangle> regions = new HashMap<>();

		regions.put("buchungsdatum", getRectangleFrom(1.1, 8.0, 1.5, 22.0));
		regions.put("beschreibung", getRectangleFrom(2.9, 8.0, 9.7, 22.0));
		regions.put("kurs", getRectangleFrom(14.6, 8.0, 1.4, 22.0));
		regions.put("fremdwaehrung", getRectangleFrom(30.9, 8.0, 1.9, 22.0));
		regions.put("fremdwaehrungsbetrag", getRectangleFrom(12.6, 8.0, 1.9, 22.0));
		regions.put("kaufdatum", getRectangleFrom(16.2, 8.0, 1.4, 22.0));
		regions.put("betrag", getRectangleFrom(17.8, 8.0, 2.1, 22.0));

		return regions;
	}

	@Override
	protected double getXPos() {
		return BUCH_DATUM_X_POS;
	}
}
