package de.bravenor.mahoe.banks.targobank.pdfextractor;

import de.bravenor.mahoe.pdfextractor.AbstractBankPDFPage;
import de.bravenor.mahoe.pdfextractor.AbstractPdfExtractor;
import de.bravenor.mahoe.pdfextractor.AbstractTransactionCreator;
import de.bravenor.mahoe.pdfextractor.PdfBuchung;
import de.bravenor.mahoe.pdfextractor.PdfEintrag;
import de.bravenor.mahoe.pdfextractor.PdfExtractorException;
import de.bravenor.mahoe.pdfextractor.PdfExtractorExceptionType;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Extraction of transactions from a PDF statement of accound for Targo bank.
 */
public class TargoBankPdfExtractor extends AbstractPdfExtractor {

  /**
   * The text marking the area in the PDF.
   */
  private static final String LAST_PAGE_TEXT = "Neuer Saldo:";

  /**
   * The height of the line in the PDF.
   */
  private static final double LINE_HEIGH = 9.35;

  /**
   * Format for numbers.
   */
  private static final NumberFormat N_FORMAT = NumberFormat.getInstance(Locale.GERMAN);

  /**
   * Mask the PAN as it stands on the Targo statement.
   *
   * @param cardnumber  the unmasked card number
   *
   * @return   the card number as string
   */
  private static String maskCardNumber(String cardnumber) {
    // The number needs at least 16 non-whitespace characters, or substring throws. Only characters
    // 0-5 and 12-15 survive, e.g. "1234 5678 9012 3456" becomes "123456XXXXXX3456"; anything after
    // the 16th character is dropped.
    String cleaned = StringUtils.deleteWhitespace(cardnumber);
    String masked = cleaned.substring(0, 6) + "XXXXXX" + cleaned.substring(12, 16);
    Logger.debug(String.format("Masked number : %s", masked));
    return masked;
  }

  /**
   * Creates an extractor instance with a given PDF byte array.
   *
   * @param pdfBytes   Byte-Array
   * @param kartenNummer the card number
   */
  public TargoBankPdfExtractor(byte[] pdfBytes, String kartenNummer) {
    super(pdfBytes, maskCardNumber(kartenNummer));
  }

  /**
   * Creates an extractor instance with a given PDF input stream.
   *
   * @param inputStream             the input stream
   * @param kartenNummer            the card number
   */
  public TargoBankPdfExtractor(InputStream inputStream, String kartenNummer) {
    super(inputStream, maskCardNumber(kartenNummer));
  }

  /**
   * At Targo the year is only noted as 2 digit.
   *
   * @param entries extracted words from PDF
   */
  @Override
  protected void addYear(List<PdfEintrag> entries) {
    StringBuilder date = new StringBuilder(10);
    for (PdfEintrag entry : entries) {
      try {
        // Each word is turned from "dd.MM.yy" into "dd.MM.20yy", e.g. "02.09.17" becomes
        // "02.09.2017". Words shorter than 8 characters throw StringIndexOutOfBoundsException,
        // which this catch does not handle.
        date.append(entry.getWort().substring(0, 6)).append("20").append(
            entry.getWort().substring(6, 8));
        entry.setWort(date.toString());
        date.setLength(0);
      } catch (NumberFormatException ignore) {
      }
    }
  }

  @Override
  protected AbstractBankPDFPage getBankPdfPageEven() throws IOException {
    return new TargoBankPdfPageEven();
  }

  /**
   * Gets the area for the first page.
   *
   * @return area for first page
   * @throws IOException due to processing
   */
  @Override
  protected AbstractBankPDFPage getBankPdfPageFirst() throws IOException {
    return  new TargoBankPdfPageFirst();
  }

  @Override
  protected AbstractBankPDFPage getBankPdfPageOdd() throws IOException {
    return new TargoBankPdfPageOdd();
  }

  /**
   * Calculates the last page for transactions.
   *
   * @return last page for transactions
   * @throws IOException due to processing
   */
  @Override
  protected int getLastPage() throws IOException {
    // If no page contains the marker text, the last page of the document is used.
    int lastPage = document.getPages().getCount();
    PDFTextStripper textStripper = new PDFTextStripper();
    // Pages are numbered from 1, and start and end page are inclusive, so each pass extracts
    // exactly one page.
    for (int pageNumber = 1; pageNumber <= document.getPages().getCount(); pageNumber++) {
      textStripper.setStartPage(pageNumber);
      textStripper.setEndPage(pageNumber);
      String pageText = textStripper.getText(document);
      if (pageText.contains(LAST_PAGE_TEXT)) {
        lastPage = pageNumber;
        break;
      }
    }
    return lastPage;
  }

  @Override
  protected NumberFormat getNumberFormat() {
    return N_FORMAT;
  }

  /**
   * Reads the invoice date (e.g. "01. Januar 2020") and returns it as dd.MM.yyyy.
   */
  @Override
  protected String getRechungsDatum(AbstractBankPDFPage textAreas) throws PdfExtractorException {
    // The region must yield exactly three space-separated parts. Each part is a "#*#"-joined
    // record whose third field is the word itself.
    String[] parts  = textAreas.getTextForRegion("rechnungsdatum").split(" ");
    if (parts.length != 3) {
      throw new PdfExtractorException("Date length is not 3",
          PdfExtractorExceptionType.INVALID_INVOICE_DATE);
    }
    String datum;
    try {
      StringBuilder datumBuilder = new StringBuilder(20);
      for (String part : parts) {
        // A part with fewer than three fields throws ArrayIndexOutOfBoundsException, which is not
        // caught here.
        datumBuilder.append(part.split("#\\*#")[2].replace("\n", "")).append(' ');
      }
      datum = datumBuilder.toString();
      SimpleDateFormat sdf1 = new SimpleDateFormat("dd. MMM yyyy", Locale.GERMAN);
      SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
      // E.g. "01. Januar 2020 " becomes "01.01.2020". parse(String) stops after the date, so the
      // trailing space is harmless.
      datum = sdf2.format(sdf1.parse(datum));
      Logger.trace("PT (rechnungsdatum): " + datum);
    } catch (ParseException e) {
      throw new PdfExtractorException(PdfExtractorExceptionType.INVALID_INVOICE_DATE, e);
    }
    return datum;
  }

  /**
   * Reads the new balance following the last page marker text.
   */
  @Override
  protected BigDecimal getSaldo(AbstractBankPDFPage textAreas) {
    BigDecimal saldo = null;
    try {
      PDFTextStripper textStripper = new PDFTextStripper();
      textStripper.setStartPage(lastPage);
      textStripper.setEndPage(lastPage);
      String pageText = textStripper.getText(document);
      // The +1 skips the single character that follows the colon. E.g. "Neuer Saldo: -0,51" yields
      // "-0,51", which becomes -0.51.
      int posSaldoStart = pageText.indexOf(LAST_PAGE_TEXT) + LAST_PAGE_TEXT.length() + 1;
      int posSaldoEnd = pageText.indexOf(textStripper.getLineSeparator(), posSaldoStart);
      String saldoText = pageText.substring(posSaldoStart, posSaldoEnd);
      Logger.debug(String.format("Saldo in page: %s", saldoText));
      // A malformed amount throws NumberFormatException. Only IOException is caught, and in that
      // case null is returned.
      saldo = new BigDecimal(saldoText.replace(".", "").replace(",", "."));
    } catch (IOException e) {
      Logger.warn("Saldo nicht gefunden. Fehler: " + e.getMessage());
    }
    return saldo;
  }

  @Override
  protected AbstractTransactionCreator getTransactionCreator() {
    return new TargoBankTransactionCreator(buchungsDaten, LINE_HEIGH);
  }

  /**
   * Removes words positioned above the last booking date minus a small margin.
   *
   * @param pdfWortList extracted words from PDF
   */
  @Override
  protected void removeAnnotations(List<PdfEintrag> pdfWortList) {
    // The list of booking dates must not be empty. Words more than 10 units above the last booking
    // date's y position are dropped.
    double yOfFirstDatum = buchungsDaten.get(buchungsDaten.size() - 1).getPositionY() - 10;
    Logger.debug("First: " + yOfFirstDatum);
    // The loop runs backwards so that a removal does not shift entries that have not been checked
    // yet.
    for (int i = pdfWortList.size() - 1; i >= 0; i--) {
      Logger.debug("Check: " + pdfWortList.get(i).getPositionY());
      if (pdfWortList.get(i).getPositionY() < yOfFirstDatum) {
        Logger.debug("Remove");
        pdfWortList.remove(i);
      }
    }
  }

  /**
   * Remove date annotations whose x position differs from the first date.
   *
   * @param buchungenDatum extracted date words
   */
  @Override
  protected void removeAnnotationsBookingDates(List<PdfEintrag> buchungenDatum) {
    if (!buchungenDatum.isEmpty()) {
      double xOfFirstDatum = buchungenDatum.get(0).getPositionX();
      Logger.trace("First date: " + xOfFirstDatum);
      // Index 0 is the reference and is never removed. With a tolerance of 1e-14, only dates at
      // the same x position survive.
      for (int i = buchungenDatum.size() - 1; i > 0; i--) {
        Logger.trace("Check date x position: " + buchungenDatum.get(i).getPositionX());
        if (Math.abs(buchungenDatum.get(i).getPositionX() - xOfFirstDatum) > Utils.DOUBLE_TREAT_AS_EQUAL) {
          Logger.trace("Remove date as it is an annotation in the bottom");
          buchungenDatum.remove(i);
        }
      }
    }
  }

  /**
   * Sorts the bookings by booking date, newest first.
   *
   * @param buchungen buchungen
   */
  @Override
  protected void reOrder(List<PdfBuchung> buchungen) {
    // Date.compareTo returns only -1, 0 or 1, so negating it cannot overflow.
    buchungen.sort((o1, o2) -> o1.getBuchungsDatum().compareTo(o2.getBuchungsDatum()) * -1);
  }
}
