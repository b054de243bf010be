/*
 * Describes the region layout of an even statement page: one named rectangle for each booking
 * column, plus the X position of the booking-date column.
 */
package de.bravenor.mahoe.banks.targobank.pdfextractor;

import de.bravenor.mahoe.pdfextractor.AbstractBankPDFPage;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TargoBankPdfPageEven extends AbstractBankPDFPage {

	/**
	 * Differs from the odd and first pages, which use 77.94; the region rectangles are the same as
	 * on the odd page.
	 */
	private static final double BUCH_DATUM_X_POS = 63.77;

	public TargoBankPdfPageEven() throws IOException {
		super();
	}

	@Override
	protected Map<String, Rectangle> defineRegions() {
		final Map<String, Rectangle> regionen = new HashMap<>();

		regionen.put("buchungsdatum", getRectangleFrom(2.5, 13.0, 2, 9.5));
		regionen.put("beschreibung", getRectangleFrom(6.5, 13.0, 7, 9.5));
		regionen.put("kurs", getRectangleFrom(17.0, 13.0, 1.6, 9.5));
		regionen.put("fremdwaehrung", getRectangleFrom(15.9, 13.0, 1, 9.5));
		regionen.put("fremdwaehrungsbetrag", getRectangleFrom(14.5, 13.0, 1.5, 9.5));
		regionen.put("kaufdatum", getRectangleFrom(4.5, 13.0, 2, 9.5));
		regionen.put("betrag", getRectangleFrom(18.5, 13.0, 2, 9.5));

		return regionen;
	}

	@Override
	protected double getXPos() {
		return BUCH_DATUM_X_POS;
	}

}
