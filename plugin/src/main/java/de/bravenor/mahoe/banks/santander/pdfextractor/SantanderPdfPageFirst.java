/*
 * Defines the text regions of a statement's first page: header fields sit at fixed centimetre
 * positions, while the transaction columns start wherever the "Buchungs-datum" heading appears in
 * the page's content stream. The constructor first scans the raw tokens for that heading's text
 * block and stores its vertical start and height, then builds the column rectangles from those
 * values, so searchTransactionPosition must run before defineRegions. If the heading is not found
 * or the page cannot be parsed, both values stay 0 and the column regions get no height.
 */
package de.bravenor.mahoe.banks.santander.pdfextractor;

import de.bravenor.mahoe.pdfextractor.AbstractBankPDFPage;
import de.bravenor.mahoe.pdfextractor.AbstractBankPDFPageFirst;
import de.willuhn.logging.Logger;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class SantanderPdfPageFirst extends AbstractBankPDFPageFirst {
	
	private static final double BUCH_DATUM_X_POS = 33.35;
	private static final double PAGE_FOOTER_HEIGHT = 110;
	private static final double LINE_OFFSET = 20;
	
	/**
	 * Top-down start and height of the transaction area in PDF points, set by setBlockPosition.
	 */
	private double yPosition;
	private double yHeight;

	public SantanderPdfPageFirst(PDPage page) throws IOException {
		super();
		searchTransactionPosition(page);
		Map<String, Rectangle> regions = defineRegions();
		
		setRegion("buchungsdatum", regions);
		setRegion("kaufdatum", regions);
		setRegion("beschreibung", regions);
		setRegion("fremdwaehrungsbetrag", regions);
		setRegion("fremdwaehrung", regions);
		setRegion("kurs", regions);
		setRegion("betrag", regions);
	}

	@Override
	protected Map<String, Rectangle> defineFirstPageRegions() {
		final Map<String, Rectangle> regions = new HashMap<>();
		
		regions.put("kartenkonto", AbstractBankPDFPage.getRectangleFrom(12.5, 3.3, 4, 0.6));
		regions.put("karteninhaber", AbstractBankPDFPage.getRectangleFrom(12.5, 4.3, 4, 0.6));
		
		regions.put("rechnungsdatum", AbstractBankPDFPage.getRectangleFrom(17, 6.5, 2, 0.5));
		regions.put("saldo", AbstractBankPDFPage.getRectangleFrom(17, 7.6, 3, 0.8));
		regions.put("faelligbetrag", AbstractBankPDFPage.getRectangleFrom(17, 8.3, 3, 0.8));
		regions.put("faelligdatum", AbstractBankPDFPage.getRectangleFrom(17, 8.9, 3, 0.8));
		
		regions.put("faelligiban", AbstractBankPDFPage.getRectangleFrom(14.5, 27.8, 8, 0.3));
		regions.put("faelligbic", AbstractBankPDFPage.getRectangleFrom(14.5, 28.1, 8, 0.3));
		return regions;
	}
	
	@Override
	protected Map<String, Rectangle> defineRegions() {
		// CM_TO_PDF is 72 / 2.54 points per cm, because getRectangleFrom takes cm. 283.46 pt
		// gives 10 cm.
		double yPosInCm = yPosition / CM_TO_PDF;
		double yHeightInCm = yHeight / CM_TO_PDF;
		
		final Map<String, Rectangle> regions = new HashMap<>();
		// buchungsdatum
		regions.put("buchungsdatum", AbstractBankPDFPage.getRectangleFrom(1.1, yPosInCm, 1.5, yHeightInCm));
		// beschreibung
		regions.put("beschreibung", AbstractBankPDFPage.getRectangleFrom(2.9, yPosInCm, 9.7, yHeightInCm));
		//kurs
		regions.put("kurs", AbstractBankPDFPage.getRectangleFrom(14.6, yPosInCm, 1.4, yHeightInCm));
		// fremdwaehrung
		regions.put("fremdwaehrung", AbstractBankPDFPage.getRectangleFrom(30.9, yPosInCm, 1.9, yHeightInCm));
		// fremdwaehrungsbetrag
		regions.put("fremdwaehrungsbetrag", AbstractBankPDFPage.getRectangleFrom(12.6, yPosInCm, 1.9, yHeightInCm));
		// kaufdatum
		regions.put("kaufdatum", AbstractBankPDFPage.getRectangleFrom(16.2, yPosInCm, 1.4, yHeightInCm));
		// betrag
		regions.put("betrag", AbstractBankPDFPage.getRectangleFrom(17.8, yPosInCm, 2.1, yHeightInCm));

		return regions;
	}
	
	@Override
	protected double getXPos() {
		return BUCH_DATUM_X_POS;
	}
	
    /**
     * Joins the text operands of one block, including the strings inside array operands, so a
     * heading split into pieces still matches as a whole.
     */
    private String extractBlockText(List<Object> block) {
        StringBuilder text = new StringBuilder();
        for (Object token : block) {
            if (token instanceof COSString) {
                COSString tok = (COSString) token;
                text.append(tok.getString());
            } else if (token instanceof COSArray) {
                text.append(extractCOSArray((COSArray)token));
            }
        }

        return text.toString(); 
    }
    
    private StringBuilder extractCOSArray(COSArray tokAry) {
        StringBuilder text = new StringBuilder();
        for (Object cosBase : tokAry) {
            if (cosBase instanceof COSString) {
            	COSString cosString = (COSString) cosBase;
                text.append(cosString.getString());
            }
        }
        return text; 		
    }
    
    /**
     * BT starts and ET ends a text block; the first block whose joined text is exactly
     * "Buchungs-datum" is returned, otherwise an empty list.
     */
    private List<Object> readTokens(List<Object> tokens) {
        boolean collect = false;
        List<Object> block = new ArrayList<>();
        for (Object token : tokens) {
            if (token instanceof Operator) {
                Operator operator = (Operator)token;
                if (operator.getName().equals("BT")) {
                    collect = true;
                    // Clearing at each BT keeps tokens of an earlier block out of the current one.
                    block.clear();
                } else if (operator.getName().equals("ET")) {
                    collect = false;
                    final String blockText = extractBlockText(block);
                    Logger.debug("Block Text:" + blockText);
                    if ("Buchungs-datum".equals(blockText)) {
                    	return block;
                    }
                } else {
                    block.add(token);
                }
            }
            if (collect) {
                block.add(token);
            }
        }
        return new ArrayList<>();
    }
    
	/**
	 * On a parse failure the error is only logged and the position fields keep their defaults.
	 */
	private void searchTransactionPosition(PDPage page) {
		PDFStreamParser parser;
		try {
			parser = new PDFStreamParser(page);
			parser.parse();
			
			List<Object> tokens = parser.getTokens();
			final List<Object> block = readTokens(tokens);
			if (!block.isEmpty()) {
				setBlockPosition(block, page);
			}

		} catch (IOException e) {
			Logger.error("Fehler beim Paser des PDF auf nach der Suche des Buchungsdatum-Bereiches");
		}
	}

	private void setBlockPosition(List<Object> block, PDPage page) {
		// Takes the float at index 10 of the heading block as its y coordinate in PDF space,
		// measured from the bottom.
		double yPosi = ((COSFloat)block.get(10)).floatValue();
		
		PDRectangle cropBox = page.getCropBox();
		
    	// Flips to a top-down coordinate and starts 20 points above the heading: crop height 842
    	// and y 600 give 842 - 580 = 262, and the height becomes 600 - 110 = 490.
    	yPosition = cropBox.getHeight() - (yPosi - LINE_OFFSET);
    	yHeight = yPosi  - PAGE_FOOTER_HEIGHT;
		Logger.debug("y-Position: " + yPosition);
		Logger.debug("y-Höhe: " + yHeight);
	}

}
