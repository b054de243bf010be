/*
 * Describes one statement page layout for the shared bank PDF page base class. defineRegions maps
 * each field name to a rectangle built by getRectangleFrom, each with the same second and fourth
 * arguments and its own horizontal offset and width. getXPos reports one fixed x position.
 */
package de.bravenor.mahoe.banks.santander.pdfextractor;

import de.bravenor.mahoe.pdfextractor.AbstractBankPDFPage;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SantanderPdfPageOdd extends AbstractBankPDFPage {

	private static final double BUCH_DATUM_X_POS = 33.35;

	public SantanderPdfPageOdd() throws IOException {
		super();
	}


	@Override
	protected Map<String, Rectangle> defineRegions() {
		// A new map is built on every call, so each caller gets its own map.
		Map<String, Rectangle> regions = new HashMap<>();
		regions.put("buchungsdatum",
				AbstractBankPDFPage.getRectangleFrom(1.1, 8.0, 1.2, 19.0));
		regions.put("beschreibung",
				AbstractBankPDFPage.getRectangleFrom(2.4, 8.0, 7.3, 19.0));
		regions.put("kurs",
				AbstractBankPDFPage.getRectangleFrom(14.8, 8.0, 1.4, 19.0));
		regions.put("fremdwaehrung",
				AbstractBankPDFPage.getRectangleFrom(10.1, 8.0, 1.9, 19.0));
		regions.put("fremdwaehrungsbetrag",
				AbstractBankPDFPage.getRectangleFrom(10.1, 8.0, 1.9, 19.0));
		regions.put("kaufdatum",
				AbstractBankPDFPage.getRectangleFrom(16.2, 8.0, 1.4, 19.0));
		regions.put("betrag",
				AbstractBankPDFPage.getRectangleFrom(17.8, 8.0, 2.1, 19.0));
		return regions;
	}

	@Override
	protected double getXPos() {
		// Constant value, independent of any region defined above.
		return BUCH_DATUM_X_POS;
	}

}
