package de.bravenor.mahoe.pdfextractor;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.apache.pdfbox.text.TextPosition;

/**
 * Die Klasse Bank PDF Page definiert allgemeine Regionen, die gebraucht werden
 * um Daten aus PDF-Seiten zu entnehmen. Von dieser Klasse leiten sich die
 * anderen Abstract Klassen der Bank-PDF-Seiten ab.
 * 
 */
public abstract class AbstractBankPDFPage extends PDFTextStripperByArea
{

  /**
   * Der Umrechnungsfaktor von cm nach Papier-Dimension im PDF. (72dpi /
   * 2.54cm)
   */
  protected static final double CM_TO_PDF = 28.34645669;

  /**
   * These names are both the keys expected in the maps from defineRegions/defineFirstPageRegions
   * and the region names registered with the stripper.
   */
  public static final String KARTEN_KONTO = "kartenkonto";

  public static final String KARTEN_INHABER = "karteninhaber";

  public static final String RECHNUNGS_DATUM = "rechnungsdatum";

  public static final String SALDO = "saldo";

  public static final String BUCHUNGS_DATUM = "buchungsdatum";

  public static final String KAUF_DATUM = "kaufdatum";

  public static final String BESCHREIBUNG = "beschreibung";

  public static final String FREMDWAEHRUNG = "fremdwaehrung";

  public static final String FREMDW_BETRAG = "fremdwaehrungsbetrag";

  public static final String KURS = "kurs";

  public static final String BETRAG = "betrag";

  public static final String FAELLIG_BETRAG = "faelligbetrag";

  public static final String FAELLIG_DATUM = "faelligdatum";

  public static final String FAELLIG_IBAN = "faelligiban";

  public static final String FAELLIG_BIC = "faelligbic";

  /**
   * Separates x, y and word, so each word is written as "x#*#y#*#word", e.g.
   * "56.7#*#700.2#*#Kauf".
   */
  private static final Object WORT_DELIMITER = "#*#";

  /**
   * Erstellt aus den gegebenen Koordinaten ein Rechteck in den Ma&szlig;en
   * eines PDF-Dokuments.
   * 
   * @param l
   *          Linke Koordinate in Zentimeter
   * @param o
   *          Obere Koordinate in Zentimeter
   * @param b
   *          Breite in Zentimeter
   * @param h
   *          H&ouml;he in Zentimeter
   * @return Objekt der Klasse Rectangle
   */
  protected static Rectangle getRectangleFrom(double l, double o, double b, double h)
  {
    // Each value is truncated on its own, e.g. 2.5 cm gives 70.87 and becomes 70 points.
    int recX = (int) (l * AbstractBankPDFPage.CM_TO_PDF);
    int recY = (int) (o * AbstractBankPDFPage.CM_TO_PDF);
    int recW = (int) (b * AbstractBankPDFPage.CM_TO_PDF);
    int recH = (int) (h * AbstractBankPDFPage.CM_TO_PDF);

    return new Rectangle(recX, recY, recW, recH);
  }

  /**
   * Konstruktor.
   * 
   * @throws IOException
   */
  public AbstractBankPDFPage() throws IOException
  {
    // Only page 1 is read. setRegions runs inside this constructor, before subclass fields are
    // initialised, so defineRegions must not rely on them.
    setSortByPosition(true);
    setEndPage(1);
    setRegions();
  }

  /**
   * Definiert die Regionen der Seiten mit den Buchungen.
   * 
   * @return Assoziativer Array der Rechtecke.
   */
  protected abstract Map<String, Rectangle> defineRegions();

  /**
   * Gibt die gr&ouml;&szlig;te x-Koordinate zur&uuml;ck, bis zu welcher die
   * Werte ausgelesen werden.
   * 
   * @return x-Koordinate
   */
  protected abstract double getXPos();

  /**
   * F&uuml;gt eine neue Region hinzu, sofern sie in der Liste vorhanden ist.
   * 
   * @param name
   *          Bezeichnung dieser Region.
   * @param regions
   *          Assoziative Liste der Regionen.
   */
  protected final void setRegion(String name, Map<String, Rectangle> regions)
  {
    // Missing or null entries are skipped, so a subclass may leave out regions it does not need.
    if (regions.containsKey(name) && regions.get(name) != null) addRegion(name, regions.get(name));
  }

  /**
   * Schreibt jedes Wort mit seiner x- und y-Position in die Ausgabe.
   * 
   * @param text
   *          Text im regex Suchbereich
   * @param textPositions
   *          Objekt als Liste der Text Positionen
   * @throws IOException
   *           Wenn die Ausgabe nicht geschrieben werden kann.
   */
  @Override
  protected void writeString(String text, List<TextPosition> textPositions) throws IOException
  {
    StringBuilder output = new StringBuilder();
    // split treats the word separator as a regular expression.
    String[] wordsInStream = text.split(getWordSeparator());
    int searchFrom = 0;
    if (null != wordsInStream)
    {
      for (String word : wordsInStream)
      {
        // The search starts after the previous word, so a repeated word gets its own position.
        int textPos = text.indexOf(word, searchFrom);
        searchFrom = textPos + word.length();
        TextPosition position = textPositions.get(textPos);
        output.append(' ');
        output.append(position.getTextMatrix().getTranslateX());
        output.append(WORT_DELIMITER);
        output.append(position.getTextMatrix().getTranslateY());
        output.append(WORT_DELIMITER);
        output.append(word);
      }
    }
    // Erstes Leerzeichen entfernen
    if (output.length() > 0) output.deleteCharAt(0);
    writeString(output.toString());
  }

  private void setRegions()
  {
    // Only these seven names are registered; other keys in the map are ignored.
    Map<String, Rectangle> regions = defineRegions();
    setRegion(AbstractBankPDFPage.BUCHUNGS_DATUM, regions);
    setRegion(AbstractBankPDFPage.KAUF_DATUM, regions);
    setRegion(AbstractBankPDFPage.BESCHREIBUNG, regions);
    setRegion(AbstractBankPDFPage.FREMDW_BETRAG, regions);
    setRegion(AbstractBankPDFPage.FREMDWAEHRUNG, regions);
    setRegion(AbstractBankPDFPage.KURS, regions);
    setRegion(AbstractBankPDFPage.BETRAG, regions);
  }
}
