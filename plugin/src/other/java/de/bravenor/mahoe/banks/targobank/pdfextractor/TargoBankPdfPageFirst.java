/*
 * Lays out the first statement page: the same booking-column rectangles as the other pages, plus
 * three header regions for card account, invoice date and balance.
 */
package de.bravenor.mahoe.banks.targobank.pdfextractor;

import de.bravenor.mahoe.pdfextractor.AbstractBankPDFPageFirst;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TargoBankPdfPageFirst extends AbstractBankPDFPageFirst {

	/**
	 * Same booking-date X as on odd pages; even pages use 63.77.
	 */
	private static final double BUCH_DATUM_X_POS = 77.94;

	public TargoBankPdfPageFirst() throws IOException {
		super();
	}

	@Override
	protected Map<String, Rectangle> defineRegions() {
		final Map<String, Rectangle> regionen = new HashMap<>();

		regionen.put("buchungsdatum", getRectangleFrom(2.5, 13.0, 2, 9.5));
		regionen.put("beschreibung", getRectangleFrom(6.5, 13.0, 7, 9.5));
		// Width 1.7 here, 1.6 on even and odd pages.
		regionen.put("kurs", getRectangleFrom(17.0, 13.0, 1.7, 9.5));
		regionen.put("fremdwaehrung", getRectangleFrom(15.9, 13.0, 1, 9.5));
		regionen.put("fremdwaehrungsbetrag", getRectangleFrom(14.5, 13.0, 1.5, 9.5));
		regionen.put("kaufdatum", getRectangleFrom(4.5, 13.0, 2, 9.5));
		regionen.put("betrag", getRectangleFrom(18.5, 13.0, 2, 9.5));

		return regionen;
	}

	@Override
	protected Map<String, Rectangle> defineFirstPageRegions() {
		final Map<String, Rectangle> regionen = new HashMap<>();

		// Header rectangles use heights of 0.5 to 0.7 instead of the 9.5 used by the booking
		// columns.
		regionen.put("kartenkonto", getRectangleFrom(1.5, 3.2, 4, 0.5));
		regionen.put("rechnungsdatum", getRectangleFrom(18.1, 9.0, 1.8, 0.5));
		regionen.put("saldo", getRectangleFrom(9.0, 3.2, 3.0, 0.7));

		return regionen;
	}

	@Override
	protected double getXPos() {
		return BUCH_DATUM_X_POS;
	}

}
