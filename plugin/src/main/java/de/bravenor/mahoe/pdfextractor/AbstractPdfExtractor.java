package de.bravenor.mahoe.pdfextractor;

import de.bravenor.mahoe.utils.Utils;
import de.willuhn.logging.Level;
import de.willuhn.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * @brief Abstrakta PDF extractor.
 */
public abstract class AbstractPdfExtractor {

  // Wörterliste für einen Buchungsbetrag
  protected static final int MAX_ONE_WORD = 1;
  // Wörterliste für einen Fremwährungsbetrag.
  protected static final int MAX_TWO_WORD = 2;
  // Worttrenner: #*#
  protected static final String WORT_DELIMITER = "#\\*#";
  // Richtige Länge der Info für ein Wort.
  protected static final int WORT_INFO_LENGTH = 3;

  protected String rechungsDatum;
  protected List<PdfEintrag> buchungsDaten;

  protected final NumberFormat numFormat = getNumberFormat();
  protected PDDocument document;
  protected final String kartenNummer;
  protected int lastPage;

	private static byte[] inputStreamToByteArray(InputStream inputStream) {
		// ...read the byte array um the inputStream
		byte[] byteArray = null;
		try {
			byteArray = IOUtils.toByteArray(inputStream);
		} catch (IOException e) {
			Logger.error(e.getMessage(), e);
			throw new IllegalArgumentException("Eingabe konnte nicht gelesen werden.", e);
		}
		return byteArray;
	}

  /**
   * @brief Initialisiert das Ektraktor-Objekt.
   * @param inputStream: Der Input Stream mit den Umsätzen
   * @param kartenNummer: Die Kartennummer
   */
  protected AbstractPdfExtractor (InputStream inputStream, String kartenNummer)     {
    // The whole stream is read into memory before the PDF is loaded.
    this(inputStreamToByteArray(inputStream), kartenNummer);
  }


  /**
   * @brief Initialisiert das Ektraktor-Objekt.
   * @param byteArray: Das PDF mit den Umsätzen
   * @param kartenNummer: Die Kartennummer
   */
  protected AbstractPdfExtractor (byte[] byteArray, String kartenNummer)     {
    this.kartenNummer = StringUtils.deleteWhitespace(kartenNummer);

    // PDF-Logger vor Debug-Level "exponieren"
    if (Logger.getLevel().getValue() > Level.DEBUG.getValue()) { // DEBUG
        java.util.logging.Logger.getLogger("org.apache.pdfbox").setLevel(java.util.logging.Level.OFF);
    } else {
        java.util.logging.Logger.getLogger("org.apache.pdfbox").setLevel(java.util.logging.Level.INFO);
    }

    try {
      document = PDDocument.load(byteArray);
      // lastPage is fixed once after loading. getExtract reads pages 0 to lastPage - 1, so it acts
      // as a page count.
      lastPage = getLastPage();
    } catch (IOException e) {
      Logger.error(e.getMessage(), e);
      throw new IllegalArgumentException("PDF konnte nicht geladen werden.", e);
    }
  }


  public void close() {
    if (document != null) {
      try {
        document.close();
      } catch (IOException e) {
        Logger.error(e.getMessage(), e);
      }
    }
  }

  /**
   * @brief Ermittlung der BIC aus der 1. Seite des Kontoauszuges.
   * @return die BIC.
   */
  public String getBic(AbstractBankPDFPage textAreas) {
    String parsedText = textAreas.getTextForRegion("faelligbic");
    // WORT_DELIMITER is a regular expression, so the asterisk is escaped to match the literal
    // "#*#". Only the third part of the region text is used as the BIC.
    String[] parsedTexts = parsedText.split(WORT_DELIMITER);

    return (Utils.removeEOL(parsedTexts[2]));
  }


  /**
   * @brief Extrahiert die Daten aus der PDF-Datei und schreibt Sie in eine Liste.
   * @return PdfBuchung: Liste mit den Daten aus dem PDF sortiert nach dem Buchungsdatum
   * @throws InvalidCardNumberException
   */
  public List<PdfBuchung> getExtract() throws InvalidCardNumberException {
    BigDecimal saldo = null;
    List<PdfBuchung> buchungen = new ArrayList<PdfBuchung>();
    String kartenKonto;

    try {

      Logger.debug("Seiten: " + document.getPages().getCount());
      Logger.debug("Letzte Seite mit Umsätzen: " + lastPage);

      PDPage page = document.getPage(0);
      AbstractBankPDFPage textAreas = getBankPdfPageFirst();

      // Kartenkonto, Rechnungsdatum und Saldo werden nur aus der ersten Seite extrahiert.
      textAreas.extractRegions(page);

      kartenKonto = getKartenkonto(textAreas);
      Logger.debug("Kartenkonto: >" + kartenKonto + "<");

      // kartenNummer had its whitespace removed in the constructor, so an argument of "1234 5678"
      // matches a parsed "12345678".
      if (!kartenNummer.equals(kartenKonto)) {
        throw new InvalidCardNumberException("Kartennumern stimmt nicht.");
      }
      // The invoice date is kept in a field and read only from the first page.
      rechungsDatum = getRechungsDatum(textAreas);
      Logger.debug("Rechungsdatum: >" + rechungsDatum + "<");

      // Ermittlung des Saldos
      saldo = getSaldo(textAreas);
      Logger.debug("Saldo: >" + saldo + "<");


      // Erstellen der Buchungsliste
      for (int pageNumber = 0; pageNumber < lastPage; pageNumber++) {
        extractPage(buchungen, pageNumber);
      }
    } catch (IOException | PdfExtractorException e) {
      Logger.warn(e.getMessage());
      throw new IllegalArgumentException("PDF konnte nicht gelesen werden.", e);
    }


    addSaldoAndReorder(buchungen, saldo);

    return buchungen;
  }


  /**
   * @brief Ermittlung der IBAN aus der 1. Seite des Kontoauszuges.
   * @return die IBAN.
   */
  public String getIban (AbstractBankPDFPage textAreas) {
    // Each space-separated word contributes its text part, and the parts are joined with no gap.
    // The capacity of 22 is only an initial size.
    String[] parsedText = textAreas.getTextForRegion("faelligiban").split(" ");
    StringBuilder iban = new StringBuilder(22);
    for (String string : parsedText) {
      String[] part = string.split(WORT_DELIMITER);
      iban.append(part[2]);
    }
    // Umgehung, für gelegentliche Zeilenumbrüche zwischen den einzelnen Ziffern
    return (Utils.removeEOL(iban.toString()));
  }

  protected abstract void addYear(List<PdfEintrag> pdfEintraege);

  protected abstract AbstractBankPDFPage getBankPdfPageEven() throws IOException;

  protected abstract AbstractBankPDFPage getBankPdfPageFirst() throws IOException;

  protected abstract AbstractBankPDFPage getBankPdfPageOdd() throws IOException;

  /**
   * @brief Ermittlung der Beschreibungen der Buchungen aus den Punktkoordinaten der Beschreibungenspalte des PDF.
   * @return die Beschreibungen.
   */
  protected List<PdfEintrag> getBeschreibungen(AbstractBankPDFPage textAreas) {
    PdfEintrag beschreibung;
    List<PdfEintrag> beschreibungen = new ArrayList<PdfEintrag>();

    String regioText = textAreas.getTextForRegion("beschreibung");
    String lineSeparator = textAreas.getLineSeparator();
    String[] lines = regioText.split(lineSeparator);
    for (String line : lines) {
      beschreibung = getBeschreibungFromLine(line);
      beschreibungen.add(beschreibung);
    }
    removeAnnotations(beschreibungen);
    return beschreibungen;
  }


  /**
   * @brief Ermittlung der Beträge der Buchungen aus den Punktkoordinaten der Beträgespalte des PDF.
   * @return die Beträge.
   */
  protected List<PdfEintrag> getBetraege(AbstractBankPDFPage textAreas) {
    List<PdfEintrag> betraege = new ArrayList<PdfEintrag>();

    String lineSeparator = textAreas.getLineSeparator();
    String regioText = textAreas.getTextForRegion("betrag");

    String[] lines = regioText.split(lineSeparator);
    for (String line : lines) {
      Logger.trace("Line (betrag): >" + line + "<");
      if (StringUtils.isNotEmpty(line)) {
        String[] woerter = line.split(" ");
        // Pro Zeile bezahlte das Konto nur 1 Betrag. Wenn mehr vorliegen bedeutet es, das eine neue Spalte beginnt und
        // die Schleife kann verlassen werden.
        if ((woerter.length == 0) || (woerter.length > MAX_ONE_WORD)) {
          break;
        }

        // Wort sollte folgende Information enthalte: Punktkoordinaten, Wort
        String wort = woerter[0];
        // The expected form is x#*#y#*#text, for example "50.0#*#120.5#*#12.03." giving parts
        // "50.0", "120.5" and "12.03.".
        String[] wortInfo = wort.split(WORT_DELIMITER);

        // Befindet sich in der Einheit keine x-Koordinate, dann war es ein Trennzeichen oder ein Zeilenumbruch und nicht das Wort.
        if (wortInfo.length == WORT_INFO_LENGTH) {
          PdfEintrag pdfEintrag = new PdfEintrag();
          pdfEintrag.setPositionX(Double.valueOf(wortInfo[0]));
          pdfEintrag.setPositionY(Double.valueOf(wortInfo[1]));
          pdfEintrag.setWort(wortInfo[2].replace("\n", ""));
          pdfEintrag.setWort(pdfEintrag.getWort().replace("\r", ""));
          betraege.add(pdfEintrag);
        }
      }
    }
    removeAnnotations(betraege);
    return betraege;
  }


  /**
   * @brief Ermittlung der Buchungsdaten aus dem PDF.
   *
   * Daten, die das Buchungsdatum sind werden abhängig ihrer x-Koordinate aus dem Text extrahiert.
   *
   * @return die Buchungsdaten.
   */
  protected List<PdfEintrag> getBuchungsDaten(AbstractBankPDFPage textAreas){
    List<PdfEintrag> buchungenDatum = new ArrayList<PdfEintrag>();

    String buchungsdatum = textAreas.getTextForRegion("buchungsdatum");
    String lineSeparator = textAreas.getLineSeparator();
    String[] lines = buchungsdatum.split(lineSeparator);
    for (String line : lines) {
      Logger.trace("Line (buchungsdatum): " + line);
      String[] woerter = line.split(" ");

      // Information sollte ein Wort enthalte mit Punktkoordinaten und Wort
      //  sonst ist es falsch
      if (woerter.length != 1) {
        Logger.debug("Zeile hat falsche Länge. >" + line + "<");
        continue;
    }
      String[] wortInfo = woerter[0].split(WORT_DELIMITER);
      //    Befindet sich in der Einheit keine x-Koordinate, dann war es ein Trennzeichen oder ein Zeilenumbruch und nicht das Wort.
      if (wortInfo.length != WORT_INFO_LENGTH) {
        continue;
      }

      // Nur Daten, die im x-Koordinatenbereich des Buchungsdatums liegen, werden als Buchungsdatum akzeptiert.
      double xPosExpected = textAreas.getXPos();
      // Genauer Wert hängt innerhalb dieser Toleranz vom Schriftschnitt ab. Somit musss dieser mit dem x des ersten Wortes gebildet werden.
      Double xPosActual = Double.valueOf(wortInfo[0]);
      Double xPosDiff = xPosActual - xPosExpected;
      Double tollerance = 1.0;
      // Both bounds are exclusive. With an expected X of 50.0, words from 49.1 to 50.9 are
      // accepted, while 49.0 and 51.0 are dropped.
      if (xPosDiff > -tollerance && xPosDiff < tollerance) {

      PdfEintrag datum = new PdfEintrag();

      datum.setPositionX(Double.valueOf(wortInfo[0]));
      datum.setPositionY(Double.valueOf(wortInfo[1]));
      datum.setWort(wortInfo[2].replace("\n", ""));
      datum.setWort(datum.getWort().replace("\r", ""));
      buchungenDatum.add(datum);
      }
    }

    // Ungültige Buchungsdaten beseitigen
    removeAnnotationsBookingDates(buchungenDatum);
    // The year is added only after invalid dates are removed, so only accepted entries are
    // completed.
    addYear(buchungenDatum);
    return buchungenDatum;
  }


  /**
   * @brief Extrahiert die Fremdwährungen aus dem PDF.
   * @return die Fremdwährungen.
   */
  protected List<PdfEintrag> getFremdwaehrungen(AbstractBankPDFPage textAreas) {
    List<PdfEintrag> fremdwaehrungen = new ArrayList<PdfEintrag>();

    String lineSeparator = textAreas.getLineSeparator();
    String regioText = textAreas.getTextForRegion("fremdwaehrung");
    // Fall 1: Fremdwährungsspalte existiert nicht => Ausgabe ist lineSeparator
    if (lineSeparator.equals(regioText)) {
      // "Bereinigen des Output aus der nicht existierenden Spalte
      regioText = "";
    }
    String[] lines = regioText.split(lineSeparator);

    for (String line : lines) {
      Logger.trace("Line (fremdwährung): " + line);
      String[] woerter = line.split(" ");
      if (woerter.length > MAX_ONE_WORD) {
        // keine Fremdwährung vorhanden
        break;
      }
      PdfEintrag pdfEintrag = new PdfEintrag();
      // A length of 0 occurs only for a line made of spaces, as " ".split(" ") gives an empty
      // array. An empty line gives [""], which fails the three-part check below and also yields an
      // entry with an empty word.
      if (woerter.length == 0) {
        pdfEintrag.setWort("");
      } else {
       String wort = woerter[0];
       String[] wortInfo = wort.split(WORT_DELIMITER);
       if (wortInfo.length == WORT_INFO_LENGTH) {
         pdfEintrag.setPositionX(Double.valueOf(wortInfo[0]));
         pdfEintrag.setPositionY(Double.valueOf(wortInfo[1]));
         pdfEintrag.setWort(wortInfo[2].replace("\n", ""));
         pdfEintrag.setWort(pdfEintrag.getWort().replace("\r", ""));
       } else {
         pdfEintrag.setWort("");
       }
      }
      // Rückgabe einer leeren Liste bedeutet kein Fremdwährungskonto
      fremdwaehrungen.add(pdfEintrag);
     }
    removeAnnotations(fremdwaehrungen);
    return fremdwaehrungen;
  }

  /**
   * @brief Ermittlung der Fremdwährungen aus den Punktkoordinaten der Fremdwährungsspalte des PDF.
   * @return die Fremdwährungen als Liste.
   */
  protected List<PdfEintrag> getFremdwaehrungsBetraege(AbstractBankPDFPage textAreas) {

    List<PdfEintrag> fwBetraege = new ArrayList<PdfEintrag>();

    String regioText = textAreas.getTextForRegion("fremdwaehrungsbetrag");
    String lineSeparator = textAreas.getLineSeparator();
    // Fall 1: Fremdwährungsspalte existiert nicht => Ausgabe ist lineSeparator
    if (lineSeparator.equals(regioText)) {
      // Bereinigen des Output aus der nicht existierenden Spalte
      regioText = "";
    }
    String[] lines = regioText.split(lineSeparator);

    for (String line : lines) {

      PdfEintrag pdfEintrag;
      Logger.trace("Line (fwBetrag): >" + line + "<");
      if (StringUtils.isNotEmpty(line)) {
        String[] woerter = line.split(" ");

        if (woerter.length > MAX_ONE_WORD) {
          // keine Fremdwährungsspalte vorhanden
          break;
        }
        pdfEintrag = new PdfEintrag();
        if (woerter.length == 0) {
          pdfEintrag.setWort("");
        } else {
          String wort = woerter[0];
          String[] wortInfo = wort.split(WORT_DELIMITER);
          // The single word carries x, y and text separated by the delimiter. Otherwise it was a
          // separator and the word stays empty.
          if (wortInfo.length == WORT_INFO_LENGTH) {
            pdfEintrag.setPositionX(Double.valueOf(wortInfo[0]));
            pdfEintrag.setPositionY(Double.valueOf(wortInfo[1]));
            pdfEintrag.setWort(wortInfo[2].replace("\n", ""));
            pdfEintrag.setWort(pdfEintrag.getWort().replace("\r", ""));
          } else {
            pdfEintrag.setWort("");
          }
        }
        // Rückgabe ein leere Liste bedeutet kein Fremdwährungskonto
        fwBetraege.add(pdfEintrag);
      }
    }
    removeAnnotations(fwBetraege);
    return fwBetraege;
  }


  /**
   * @brief Ermittlung des Karteninhabers aus der 1. Seite des PDF.
   * @return der Name des Karteninhabers.
   */
  protected String getKarteninhaber(AbstractBankPDFPage textAreas) {
    String[] parsedText = textAreas.getTextForRegion("karteninhaber").split(textAreas.getWordSeparator());
    StringBuilder kartenInhaber = new StringBuilder();
    for (String string : parsedText) {
      String[] part = string.split(WORT_DELIMITER);
      kartenInhaber.append(Utils.removeEOL(part[2])).append(' ');
    }
    // This drops the trailing space added after the last part, for example "A B " becomes "A B".
    kartenInhaber.setLength(kartenInhaber.length() - 1);  // hinter dem Nachnamen entfernen einer unnötigen ' '
    return (kartenInhaber.toString());
  }


  /**
   * @brief Ermittlung des Kartenkontos aus der 1. Seite des PDF.
   * @return die Kartenkonto.
   */
  protected String getKartenkonto(AbstractBankPDFPage textAreas) {
    // The text parts of all words are joined without separators, so a number printed in groups
    // yields one string that can match the whitespace-free kartenNummer.
    String[] parsedText = textAreas.getTextForRegion("kartenkonto").split(textAreas.getWordSeparator());
    StringBuilder kartenKto = new StringBuilder(16);
    for (String string : parsedText) {
      String[] part = string.split(WORT_DELIMITER);
      kartenKto.append(Utils.removeEOL(part[2]));
    }
    return (kartenKto.toString());
  }

  protected abstract int getLastPage() throws IOException;

  protected abstract NumberFormat getNumberFormat();

  /**
   * @brief Suche des Rechnungsdatums in einer Seite des PDF.
   * @return das Rechnungsdatum.
   * @throws PdfExtractorException
   */
  protected String getRechungsDatum(AbstractBankPDFPage textAreas) throws PdfExtractorException {
    String datum;
    try {
      String[] parsedText = textAreas.getTextForRegion("rechnungsdatum").split(WORT_DELIMITER);
      Logger.trace("PT (rechnungsdatum): " + parsedText.length);
      // Any failure here, including a region with fewer than three parts, is reported as
      // INVALID_INVOICE_DATE.
      datum = parsedText[2].replace("\n", "");
      datum = datum.replace("\r", "");
    } catch (Exception e) {
      throw new PdfExtractorException(PdfExtractorExceptionType.INVALID_INVOICE_DATE, e);
    }
    return (datum);
  }


  /**
   * @brief Ermittlung des Saldos aus der 1. Seite des PDF.
   * @return der Saldo, wenn er gefunden wurde, sonst null
   */
  protected BigDecimal getSaldo(AbstractBankPDFPage textAreas) {
    String[] parsedText = textAreas.getTextForRegion("saldo").split(WORT_DELIMITER);
    Logger.trace("PT (saldo): " + parsedText.length);
    String saldoString = Utils.removeEOL(parsedText[2]);
    saldoString = saldoString.replace(" ", "");
    BigDecimal saldo = null;
    try {
      // Spaces were removed first, so "1 234,56" parses like "1234,56" under a comma-decimal
      // format. The parsed Number goes through its toString into BigDecimal. A ParseException
      // leaves the balance null, which sets every booking balance to zero.
      saldo = new BigDecimal(numFormat.parse(saldoString).toString());
    } catch (ParseException e) {
      Logger.warn("Saldo nicht gefunden. Fehler: " + e.getMessage());
    }
    return (saldo);
  }


  protected abstract AbstractTransactionCreator getTransactionCreator();

  protected abstract void removeAnnotations(List<PdfEintrag> pdfEintraege);

  /**
   * @brief Löscht Buchungsdaten, die in falschen Spalten stehen.
   */
  protected abstract void removeAnnotationsBookingDates(List<PdfEintrag> buchungen);


  protected abstract void reOrder(List<PdfBuchung> incompleteBookings);

  // Subtrahiert die Beträge nacheinander vom Saldo und setzt den jeweiligen Zwischensaldo.
  private void addSaldoAndReorder(List<PdfBuchung> buchungen, BigDecimal saldo) {
    // Ordering must come first because each running balance depends on the bookings before it. The
    // first booking gets the statement balance, and each later one gets the previous balance minus
    // the previous amount. With a balance of 100 and amounts 30 and 20, the balances are 100 and
    // 70. Without a balance, every booking gets ZERO.
    reOrder(buchungen);
    if (saldo == null) {
      for (PdfBuchung pdfBuchung : buchungen) {
        pdfBuchung.setSaldo(BigDecimal.ZERO);
      }
    } else {
      BigDecimal zwischenSaldo = saldo;
      for (PdfBuchung pdfBuchung : buchungen) {
        pdfBuchung.setSaldo(zwischenSaldo);
        if (pdfBuchung.getBetrag() == null) {
          Logger.debug(pdfBuchung.getBuchungsDatum().toString());
        } else {
          zwischenSaldo = zwischenSaldo.subtract(pdfBuchung.getBetrag());
        }
      }
    }
  }


  private void extractPage(List<PdfBuchung> buchungen, int pageNumber) throws IOException, InvalidCardNumberException {

    AbstractBankPDFPage page1 = getBankPdfPageFirst();
    AbstractBankPDFPage evenPage = getBankPdfPageEven();
    AbstractBankPDFPage oddPage = getBankPdfPageOdd();

    AbstractBankPDFPage textAreas;

    PDPage page = document.getPage(pageNumber);
    Logger.debug("Bearbeite Seite: " + pageNumber);
    try {
      textAreas = null;

      // Page 0 was already read in getExtract for the header fields. Here it is read again with
      // the first-page layout to get its booking columns.
      if (pageNumber == 0) { // first - hier müssen die Daten auch nochmal extrahiert werden.
        textAreas = page1;
        textAreas.extractRegions(page);
      } else if (pageNumber % 2 == 0) { // Odd
        // Page indices are zero-based, so indices 2, 4 and so on are the third, fifth and later
        // printed pages. Those use getBankPdfPageOdd, and indices 1, 3 and so on use
        // getBankPdfPageEven.
        textAreas = oddPage;
        textAreas.extractRegions(page);
      } else { // Even
        textAreas = evenPage;
        textAreas.extractRegions(page);
      }

      // The field is overwritten for each page, so after extraction it holds only the dates of the
      // last page read.
      buchungsDaten = getBuchungsDaten(textAreas);
      logPdfWortList("Buchungsdatum", buchungsDaten);

      // Wenn wir eine Seite ohne Buchungen bekommen.
      if (!buchungsDaten.isEmpty()) {

        List<PdfEintrag> kaufDaten = getKaufDaten(textAreas);
        logPdfWortList("KaufDatum", kaufDaten);
        // Zuordnung der ausgelesenen Daten
        List<PdfEintrag> beschreibungen = getBeschreibungen(textAreas);
        logPdfWortList("Beschreibung", beschreibungen);
        List<PdfEintrag> fcValues = getFremdwaehrungsBetraege(textAreas);
        logPdfWortList("Fremdwährungsbeträge", fcValues);
        List<PdfEintrag> foreignCurrencys = getFremdwaehrungen(textAreas);
        logPdfWortList("Fremdwährungen", foreignCurrencys);
        List<PdfEintrag> exchangeRates = getKurse(textAreas);
        logPdfWortList("Kurse", exchangeRates);
        List<PdfEintrag> betraege = getBetraege(textAreas);
        logPdfWortList("Beträge", betraege);

        AbstractTransactionCreator taCreator = getTransactionCreator();

        // add datas
        taCreator.addKaufDaten(kaufDaten);
        taCreator.addDescriptions(beschreibungen);
        taCreator.addFcValues(fcValues);
        taCreator.addForeignCurrencys(foreignCurrencys);
        taCreator.addExchangeRates(exchangeRates);
        taCreator.addBetraege(betraege);
        // Transaktionen aus den Summen Bilden und der Liste hinzufügen
        buchungen.addAll(taCreator.getTansactions());
      }
    } catch (IOException e) {
      Logger.warn("IO-Fehler beim extrahieren der Daten aus dem PDF. Fehler: "
                          + e.getMessage());
      Logger.warn(Arrays.toString(e.getStackTrace()));
      throw e;
    }
  }

  private PdfEintrag getBeschreibungFromLine(String line) {

    /* Jede Zeile der Beschreibungsspalte besteht prinzipiell aus einem Wort pro Zeile. Fremdwährungshinweise ("Umrechnungskurs" und "Fremdwährung" stehen aber als Wörter zusammen durch Leerzeichen getrennt in einer Zeile. Es sind außerdem Wortumbrüche möglich. Daher muss jede Zeile in Wörter zerlegt und analog und jeweils mit Leerzeichen getrennt in einem String hinterlegt werden.
     */
    Logger.trace("Line (beschreibungen): >" + line + "<");
    PdfEintrag pdfEintrag = new PdfEintrag();

    if (StringUtils.isNotEmpty(line)) {

      String[] woerter = line.split(" ");
      pdfEintrag.setPositionX(0.0);

      for (String wort : woerter) {
          String[] wortInfo = wort.split(WORT_DELIMITER);

        // Befindet sich in der Einheit keine x-Koordinate, dann war es ein Trennzeichen oder ein Zeilenumbruch und
        //  nicht das Wort.
        if (wortInfo.length != WORT_INFO_LENGTH) {
          continue;
        }

          // X was set to 0.0 before the loop, so a value near zero marks that no word has been
          // taken yet. The first valid word sets the position, and later words on the same line
          // are appended after a single space. If a line holds no word with three parts, the entry
          // keeps X 0.0 and no word is set.
          if (Math.abs(pdfEintrag.getPositionX()) < Utils.DOUBLE_TREAT_AS_EQUAL) { // Problem: kleine Zahlen
            pdfEintrag.setPositionX(Double.valueOf(wortInfo[0]));
            pdfEintrag.setPositionY(Double.valueOf(wortInfo[1]));
            String wortText = wortInfo[2].replace("\n", "");
            wortText = wortText.replace("\r", "");
            pdfEintrag.setWort(wortText);
          } else { // Wort besteht aus mehr als einem Wort
            String wortText = wortInfo[2].replace("\n", "");
            wortText = wortText.replace("\r", "");
            pdfEintrag.setWort(pdfEintrag.getWort() + " " + wortText);
          }
        }
    } else { // die Zeile war leer "\n" || ""
       // An empty line still yields an entry, with an empty word and this fixed X value, so every
       // line of the description column keeps its own entry.
       pdfEintrag.setPositionX(191.34); // Problem, große Zahl für den Spaltensortierer
       pdfEintrag.setPositionY(0.0);
       pdfEintrag.setWort("");
    }
    return pdfEintrag;
  }

  private List<PdfEintrag> getKaufDaten(AbstractBankPDFPage textAreas) {
    List<PdfEintrag> kaufDatums = new ArrayList<PdfEintrag>();

    String kaufdatum = textAreas.getTextForRegion("kaufdatum");
    // Lines are split on "\n" here, not on getLineSeparator as in the other columns.
    String[] lines = kaufdatum.split("\n");
    for (String line : lines) {
      Logger.trace("Line (kaufdatum): " + line);
      String[] woerter = line.split(" ");
      if (woerter.length > MAX_ONE_WORD) {
        // keine Kauftage vorhanden
        break;
      }
      for (String wort : woerter) {
        // Each word here must have x, y and text parts. Units without them are separators or
        // line breaks and are skipped.
        String[] wortInfo = wort.split(WORT_DELIMITER);
        if (wortInfo.length != WORT_INFO_LENGTH) {
          continue;
        }
        PdfEintrag kaufDatum = new PdfEintrag();
        kaufDatum.setPositionX(Double.valueOf(wortInfo[0]));
        kaufDatum.setPositionY(Double.valueOf(wortInfo[1]));
        kaufDatum.setWort(wortInfo[2].replace("\n", ""));
        kaufDatum.setWort(kaufDatum.getWort().replace("\r", ""));
        kaufDatums.add(kaufDatum);
      }
    }
    removeAnnotations(kaufDatums);
    addYear(kaufDatums);
    return kaufDatums;
  }

  // Ermittlung der Wechselkurse der Buchungen aus den Punktkoordinaten des PDF.
  private List<PdfEintrag> getKurse(AbstractBankPDFPage textAreas) {
    List<PdfEintrag> kurse = new ArrayList<PdfEintrag>();

    String lineSeparator = textAreas.getLineSeparator();

    String lines = textAreas.getTextForRegion("kurs");

    String[] kursLines = lines.split(lineSeparator);

    for (String line : kursLines) {
      PdfEintrag pdfEintrag;
      Logger.trace("Line (fwBetrag): >" + line + "<");
      if (StringUtils.isNotEmpty(line)) {

        String[] woerter = line.split(" ");
        if (woerter.length > MAX_ONE_WORD) {
          // keine Fremdwährung vorhanden
          break;
        }
        pdfEintrag = new PdfEintrag();
        if (woerter.length == 0) {
          pdfEintrag.setWort("");
        } else {
          String wort = woerter[0];
          String[] wortInfo = wort.split(WORT_DELIMITER);
          if (wortInfo.length == WORT_INFO_LENGTH) {
            pdfEintrag.setWort("");
            pdfEintrag.setPositionX(Double.valueOf(wortInfo[0]));
            pdfEintrag.setPositionY(Double.valueOf(wortInfo[1]));
            pdfEintrag.setWort(wortInfo[2].replace("\n", ""));
            pdfEintrag.setWort(pdfEintrag.getWort().replace("\r", ""));
            // Ersetzung des '.' durch ','
            pdfEintrag.setWort(pdfEintrag.getWort().replace(".", ","));
          } else {
            pdfEintrag.setWort("");
          }
        }
        // Rückgabe ein leere Liste bedeutet kein Fremdwährungskonto
        kurse.add(pdfEintrag);
      }
    }

    removeAnnotations(kurse);
    return kurse;
  }

  private void logPdfWortList(String prefix, List<PdfEintrag> pdfWortList) {
    // Output appears only when the level is exactly DEBUG. At a finer level these lists are not
    // logged.
    if (Logger.getLevel() == Level.DEBUG) {
      int zeile = 1;
      for (PdfEintrag buchung : pdfWortList) {
        Logger.debug(prefix + "[" + zeile++ + "]: " + buchung.getWort() + ", X: " + buchung.getPositionX() + ", Y: " + buchung.getPositionY());
      }
    }
  }

}
