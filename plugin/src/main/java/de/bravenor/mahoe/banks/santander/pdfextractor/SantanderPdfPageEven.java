/*
 * Gives the superclass the column regions of even statement pages as a map from names to
 * rectangles built by getRectangleFrom, plus a fixed x position returned by getXPos.
 */
package de.bravenor.mahoe.banks.santander.pdfextractor;

import de.bravenor.mahoe.pdfextractor.AbstractBankPDFPage;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class which defines regions and lines of PDF text for
 * even pages (2,4,6...) of the PDF document of a Santander credit card account
 */
public class SantanderPdfPageEven extends AbstractBankPDFPage {
  private static final double BUCH_DATUM_X_POS = 33.35;

  /**
   * Adds nothing to the superclass constructor, whose IOException it passes on.
   */
  public SantanderPdfPageEven() throws IOException {
    super();
  }

  @Override
  protected Map<String, Rectangle> defineRegions() {
    Map<String, Rectangle> regions = new HashMap<>();

    // Every region passes 8.0 and 22.0 as second and fourth arguments, so the columns differ only
    // in the first and third.
    regions.put("buchungsdatum", getRectangleFrom(1.1, 8.0, 1.2, 22.0));
    regions.put("beschreibung", getRectangleFrom(2.4, 8.0, 7.3, 22.0));

    regions.put("kurs", getRectangleFrom(14.8, 8.0, 1.4, 22.0));
    regions.put("fremdwaehrung", getRectangleFrom(10.1, 8.0, 1.9, 22.0));
    // Uses the same arguments as fremdwaehrung, so both keys map to equal rectangles.
    regions.put("fremdwaehrungsbetrag", getRectangleFrom(10.1, 8.0, 1.9, 22.0));
    regions.put("kaufdatum", getRectangleFrom(16.2, 8.0, 1.4, 22.0));
    regions.put("betrag", getRectangleFrom(17.8, 8.0, 2.1, 22.0));

    return regions;
  }

  @Override
  protected double getXPos() {
    // Returns the same constant on every call.
    return BUCH_DATUM_X_POS;
  }
}
