/*
 * Describes where text sits on the first page of a Targo Bank statement: header regions for the
 * invoice date, card account and balance, column regions for the transaction table, and the x
 * position used for booking dates. The extractor reads these areas by name, for example
 * "rechnungsdatum" in getRechungsDatum.
 */
package de.bravenor.mahoe.banks.targobank.pdfextractor;

import de.bravenor.mahoe.pdfextractor.AbstractBankPDFPage;
import de.bravenor.mahoe.pdfextractor.AbstractBankPDFPageFirst;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings for the layout of the first page of a Targobank PDF.
 */
public class TargoBankPdfPageFirst extends AbstractBankPDFPageFirst {
    private static final double BUCH_DATUM_X_POS = 116.2;

    public TargoBankPdfPageFirst() throws IOException {
    }

    @Override
    protected Map<String, Rectangle> defineFirstPageRegions() {
        Map<String, Rectangle> regions = new HashMap<>();
        // Region keys are the names passed to getTextForRegion, so renaming a key stops its reader
        // from finding that area.
        regions.put("rechnungsdatum", AbstractBankPDFPage.getRectangleFrom(15.5, 10.3, 5.0, 0.6));
        regions.put("kartenkonto", AbstractBankPDFPage.getRectangleFrom(15.5, 11.1, 5.0, 0.6));
        regions.put("saldo", AbstractBankPDFPage.getRectangleFrom(12.0, 14.7, 1.5, 0.5));
        return regions;
    }

    @Override
    protected Map<String, Rectangle> defineRegions() {
        Map<String, Rectangle> regions = new HashMap<>();
        // All columns share the same top of 15.5 and height of 8.5, and differ only in left edge
        // and width.
        regions.put("kaufdatum", AbstractBankPDFPage.getRectangleFrom(2.6, 15.5, 1.4, 8.5));
        regions.put("buchungsdatum", AbstractBankPDFPage.getRectangleFrom(3.9, 15.5, 1.4, 8.5));
        regions.put("beschreibung", AbstractBankPDFPage.getRectangleFrom(5.7, 15.5, 5.8, 8.5));
        regions.put("betrag", AbstractBankPDFPage.getRectangleFrom(11.8, 15.5, 3.8, 8.5));
        // Both foreign-currency keys use the same rectangle, so they read identical text.
        regions.put("fremdwaehrung", AbstractBankPDFPage.getRectangleFrom(15.8, 15.5, 2.1, 8.5));
        regions.put("fremdwaehrungsbetrag", AbstractBankPDFPage.getRectangleFrom(15.8, 15.5, 2.1, 8.5));
        regions.put("kurs", AbstractBankPDFPage.getRectangleFrom(18.2, 15.5, 1.9, 8.5));
        return regions;
    }

    @Override
    protected double getXPos() {
        return BUCH_DATUM_X_POS;
    }
}
