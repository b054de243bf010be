package de.bravenor.mahoe.pdfextractor;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.Map;

/**
 * Die Klasse Bank PDF Page First definiert die Regionen der Kontoauszugsdaten
 * und muss deshalb nur auf der ersten Seite ausgef&uuml;hrt werden.
 * 
 */
public abstract class AbstractBankPDFPageFirst extends AbstractBankPDFPage
{

  /**
   * Konstruktor.
   * 
   * @throws IOException
   */
  public AbstractBankPDFPageFirst() throws IOException
  {
	  // super() has already registered the booking regions; the first-page regions are added on
	  // top.
	  super();
    setFirstPageRegions();
  }

  /**
   * Definiert die Regionen der Seite mit den Zusatzinformationen.
   * 
   * @return Assoziative Liste der Regionen.
   */
  protected abstract Map<String, Rectangle> defineFirstPageRegions();

  /**
   * Like setRegions, this runs during construction, so defineFirstPageRegions must not depend on
   * subclass fields. Only these eight names are taken from the map.
   */
  private void setFirstPageRegions()
  {
    Map<String, Rectangle> regions = defineFirstPageRegions();
    setRegion(AbstractBankPDFPage.KARTEN_KONTO, regions);
    setRegion(AbstractBankPDFPage.KARTEN_INHABER, regions);
    setRegion(AbstractBankPDFPage.RECHNUNGS_DATUM, regions);
    setRegion(AbstractBankPDFPage.SALDO, regions);
    setRegion(AbstractBankPDFPage.FAELLIG_BETRAG, regions);
    setRegion(AbstractBankPDFPage.FAELLIG_DATUM, regions);
    setRegion(AbstractBankPDFPage.FAELLIG_IBAN, regions);
    setRegion(AbstractBankPDFPage.FAELLIG_BIC, regions);
  }
}
