/*
 * Reads positioned text from the first page of a bank PDF by named rectangular regions. Subclasses
 * supply the rectangles through defineRegions, and the constructor registers them as stripper
 * regions. The writeString override puts the x and y translation of each word's first glyph in
 * front of the word, joined by the "#*#" delimiter, so callers can place words by position.
 */
package de.bravenor.mahoe.pdfextractor;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.apache.pdfbox.text.TextPosition;

/**
 * Abstract Class with all regions
 */
public abstract class AbstractBankPDFPage extends PDFTextStripperByArea {
 
    /**
     * PDF points per centimetre (72 / 2.54), since region sizes are given in centimetres.
     */
    public static final double          CM_TO_PDF             = 28.34645669;
    
    public static final String          KARTEN_KONTO          = "kartenkonto";
    public static final String          KARTEN_INHABER        = "karteninhaber";
    public static final String          RECHNUNGS_DATUM       = "rechnungsdatum";
    public static final String          SALDO                 = "saldo";
    public static final String          BUCHUNGS_DATUM        = "buchungsdatum";
    public static final String          KAUF_DATUM            = "kaufdatum";
    public static final String          BESCHREIBUNG          = "beschreibung";
    public static final String          FREMDWAEHRUNG         = "fremdwaehrung";
    public static final String          FREMDW_BETRAG         = "fremdwaehrungsbetrag";
    public static final String          KURS                  = "kurs";
    public static final String          BETRAG                = "betrag";
    public static final String          FAELLIG_BETRAG        = "faelligbetrag";
    public static final String          FAELLIG_DATUM         = "faelligdatum";
    public static final String          FAELLIG_IBAN          = "faelligiban";
    public static final String          FAELLIG_BIC           = "faelligbic";
    private static final Object         WORT_DELIMITER		  = "#*#";
    
    
    /**
     * Converts centimetre measures to a point rectangle and truncates each value toward zero; e.g.
     * (1.0, 2.0, 3.5, 0.5) gives x 28, y 56, width 99, height 14.
     */
    protected static Rectangle getRectangleFrom(double regionX,
          double regionY,
          double regionW,
          double regionH) {
       final int recX = (int) (regionX * CM_TO_PDF);
       final int recY = (int) (regionY * CM_TO_PDF);
       final int recW = (int) (regionW * CM_TO_PDF);
       final int recH = (int) (regionH * CM_TO_PDF);
       return new Rectangle(recX, recY, recW, recH);
    }

    /**
     * Called from the constructor, so overrides run before the subclass's own fields are
     * initialised and must not depend on them.
     */
    protected abstract Map<String, Rectangle> defineRegions();
    protected abstract double getXPos();

    
    protected AbstractBankPDFPage() throws IOException {
        super();

        this.setSortByPosition(true);
        // Only page one is processed.
        this.setEndPage(1);
        this.setRegions();
    }

    
    /**
     * A missing or null rectangle is skipped and leaves any existing region of that name
     * unchanged; otherwise an existing region is replaced rather than duplicated.
     */
    protected final void setRegion(final String regionName,
          final Map<String, Rectangle> regions) {
       if (regions.containsKey(regionName) && (regions.get(regionName) != null)) {
          if (this.getRegions().contains(regionName)) {
             this.removeRegion(regionName);
          }
          this.addRegion(regionName, regions.get(regionName));
       }
    }
    
    protected void writeString(final String text, final List<TextPosition> textPositions) throws IOException {
        final StringBuilder output = new StringBuilder();
        // The word separator is used as a regular expression.
        final String[] wordsInStream = text.split(this.getWordSeparator());
        if(wordsInStream != null) {
        	int searchFrom = 0;
        	for (final String word : wordsInStream){
        		// Searching after the previous word keeps a repeated word tied to its own
        		// occurrence; e.g. in "5 5" the second "5" is found at index 2, not 0.
        		final int textPos = text.indexOf(word, searchFrom);
        		searchFrom = textPos + word.length();
        		// The character index where the word starts selects its first glyph, which assumes
        		// one text position per character.
        		final TextPosition position = textPositions.get(textPos);
        		output.append(' ').append(position.getTextMatrix().getTranslateX()).append(WORT_DELIMITER).append(position.getTextMatrix().getTranslateY()).append(WORT_DELIMITER).append(word);
        	}
        }
        
        if (output.length() > 0) {
            // Drops the space before the first entry.
            output.deleteCharAt(0);
        }
        
        this.writeString(output.toString());
    }    

    private void setRegions(){
        final Map<String, Rectangle> regions = defineRegions();
        this.setRegion(BUCHUNGS_DATUM, regions);
        this.setRegion(KAUF_DATUM, regions);
        this.setRegion(BESCHREIBUNG, regions);
        this.setRegion(FREMDW_BETRAG, regions);
        this.setRegion(FREMDWAEHRUNG, regions);
        this.setRegion(KURS, regions);
        this.setRegion(BETRAG, regions);
    }
}
