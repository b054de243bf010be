/*
 * Adds eight more named regions, taken from defineFirstPageRegions, on top of the seven
 * transaction regions. The superclass constructor registers its regions first and this constructor
 * then adds these, so both abstract definition methods run during construction, before subclass
 * fields are set.
 */
package de.bravenor.mahoe.pdfextractor;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.Map;

public abstract class AbstractBankPDFPageFirst extends AbstractBankPDFPage {
    
    protected AbstractBankPDFPageFirst() throws IOException {
        super();
        
        this.setFirstPageRegions();
    }

    protected abstract Map<String, Rectangle> defineFirstPageRegions();
    
    private void setFirstPageRegions(){
        final Map<String, Rectangle> regions = this.defineFirstPageRegions();

        this.setRegion(KARTEN_KONTO, regions);
        this.setRegion(KARTEN_INHABER, regions);
        this.setRegion(RECHNUNGS_DATUM, regions);
        this.setRegion(SALDO, regions);
        this.setRegion(FAELLIG_BETRAG, regions);
        this.setRegion(FAELLIG_DATUM, regions);
        this.setRegion(FAELLIG_IBAN, regions);
        this.setRegion(FAELLIG_BIC, regions);
    }
}
