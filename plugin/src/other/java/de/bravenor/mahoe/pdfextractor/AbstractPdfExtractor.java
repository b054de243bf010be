/*
 * Turns a card statement PDF into a list of PdfBuchung bookings and gives each one a running
 * balance. The constructor loads the whole PDF into the shared document field. getExtract reads
 * the header fields from page 0 and rejects the file if its card account differs from
 * kartenNummer. It then runs extractPage for each page before getLastPage; each page's column
 * regions become PdfEintrag lists that a fresh AbstractTransactionCreator joins into bookings.
 * Subclasses supply page layouts, number format, year completion, annotation removal and ordering,
 * and callers must call close once extraction is done.
 */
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

public abstract class AbstractPdfExtractor
{
	/**
	 * Regex for the literal separator "#*#" inside each word token; split results are read as
	 * index 0 = X, 1 = Y, 2 = text, so WORT_INFO_LENGTH is the field count and WORT_INFO_LENGTH -
	 * 1 indexes the text.
	 */
	protected static final String WORT_DELIMITER = "#\\*#";
	protected static final int MAX_ONE_WORD = 1;
	protected static final int WORT_INFO_LENGTH = 3;
	protected static final int MAX_TWO_WORD = 2;
	/**
	 * Set by getExtract from the first page; stays null until then.
	 */
	protected String rechungsDatum;
	/**
	 * Booking dates of the page most recently handled by extractPage, overwritten on each page and
	 * not passed to the transaction creator here.
	 */
	protected List<PdfEintrag> buchungsDaten;
	protected final NumberFormat numFormat;
	protected PDDocument document;
	protected final String kartenNummer;

	public AbstractPdfExtractor(InputStream inputStream, String kartenNummer)
	{
		// getNumberFormat runs before any subclass constructor body, so it must not rely on
		// subclass fields.
		numFormat = getNumberFormat();
		this.kartenNummer = kartenNummer;

		// PDFBox's java.util.logging output stays silent unless this logger is at DEBUG or a more
		// verbose level, in which case it logs from INFO up.
		if (Logger.getLevel().getValue() > Level.DEBUG.getValue())
		{
			java.util.logging.Logger.getLogger("org.apache.pdfbox")
					.setLevel(java.util.logging.Level.OFF);
		}
		else
		{
			java.util.logging.Logger.getLogger("org.apache.pdfbox")
					.setLevel(java.util.logging.Level.INFO);
		}

		try
		{
			// The stream is read to its end and kept as bytes before parsing; any IOException
			// becomes an IllegalArgumentException, so a half-built extractor never escapes.
			byte[] byteArray = IOUtils.toByteArray(inputStream);
			document = PDDocument.load(byteArray);
		}
		catch (IOException e)
		{
			Logger.error(e.getMessage(), e);
			throw new IllegalArgumentException("PDF konnte nicht geladen werden.", e);
		}
	}

	public void close()
	{
		// Safe to call on an extractor whose load failed; a close error is only logged.
		if (document != null)
		{
			try
			{
				document.close();
			}
			catch (IOException e)
			{
				Logger.error(e.getMessage(), e);
			}
		}
	}

	public String getBic(AbstractBankPDFPage textAreas)
	{
		// Keeps only the third delimiter-separated field of the region text, with line breaks
		// removed.
		String parsedText = textAreas.getTextForRegion("faelligbic");
		String[] parsedTexts = parsedText.split(WORT_DELIMITER);
		return Utils.removeEOL(parsedTexts[WORT_INFO_LENGTH - 1]);
	}

	public List<PdfBuchung> getExtract() throws InvalidCardNumber
	{
		BigDecimal saldo = null;
		List<PdfBuchung> buchungen = new ArrayList<PdfBuchung>();

		try
		{
			// The loop below handles page indices 0 to lastPage - 1.
			int lastPage = getLastPage();
			Logger.debug("Seiten: " + document.getPages().getCount());
			Logger.debug("Letzte Seite mit Umsätzen: " + lastPage);

			PDPage page = document.getPage(0);

			AbstractBankPDFPage textAreas = getBankPdfPageFirst();

			// Page 0 is read here only for header fields; extractPage reads it again for its
			// bookings.
			textAreas.extractRegions(page);

			String kartenKonto = getKartenkonto(textAreas);
			Logger.debug("Kartenkonto: >" + kartenKonto + "<");

			// Exact string match against the concatenated card account, e.g. tokens "1234" and
			// "5678" give "12345678", which must equal kartenNummer character for character.
			if (!kartenNummer.equals(kartenKonto))
			{
				throw new InvalidCardNumber("Kartennumern stimmt nicht.");
			}

			this.rechungsDatum = getRechungsDatum(textAreas);
			Logger.debug("Rechungsdatum: >" + this.rechungsDatum + "<");

			saldo = getSaldo(textAreas);
			Logger.debug("Saldo: >" + saldo + "<");

			for (int i = 0; i < lastPage; i++)
			{
				extractPage(buchungen, i);
			}
		}
		catch (IOException e)
		{
			Logger.warn(e.getMessage());
			throw new IllegalArgumentException("PDF konnte nicht gelesen werden.", e);
		}
		// Runs even when the balance could not be parsed; saldo is then null and every booking
		// gets zero.
		addSaldoAndReorder(buchungen, saldo);
		return buchungen;
	}

	public String getIban(AbstractBankPDFPage textAreas)
	{
		// Splits on single spaces, not the page's word separator, and joins the text field of each
		// token with nothing between them.
		String[] parsedText = textAreas.getTextForRegion("faelligiban")
				.split(" ");
		StringBuilder iban = new StringBuilder(22);
		for (String string : parsedText)
		{
			String[] part = string.split(WORT_DELIMITER);
			iban.append(part[WORT_INFO_LENGTH - 1]);
		}
		return Utils.removeEOL(iban.toString());
	}

	protected abstract void addYear(List<PdfEintrag> pdfWortList);

	protected abstract AbstractBankPDFPage getBankPdfPageEven() throws IOException;

	protected abstract AbstractBankPDFPage getBankPdfPageFirst() throws IOException;

	protected abstract AbstractBankPDFPage getBankPdfPageOdd() throws IOException;

	protected List<PdfEintrag> getBetraege(AbstractBankPDFPage textAreas)
	{
		List<PdfEintrag> betraege = new ArrayList<PdfEintrag>();
		String lineSeparator = textAreas.getLineSeparator();
		String regioText = textAreas.getTextForRegion("betrag");
		// An empty line is skipped, but the first line holding more than one word ends the whole
		// column, not just that line.
		String[] lines = regioText.split(lineSeparator);
		for (String line : lines)
		{
			Logger.trace("Line (betrag): >" + line + "<");
			if (StringUtils.isNotEmpty(line))
			{
				String[] woerter = line.split(" ");
				// A line made only of spaces splits to an empty array and also ends the column.
				if (woerter.length == 0 || woerter.length > MAX_ONE_WORD)
				{
					break;
				}

				String wort = woerter[0];
				String[] wortInfo = wort.split(WORT_DELIMITER);

				// Tokens without exactly three fields are dropped, so this list can be shorter
				// than the number of lines.
				if (wortInfo.length == WORT_INFO_LENGTH)
				{
					PdfEintrag pdfEintrag = new PdfEintrag();
					pdfEintrag.setPositionX(Double.valueOf(wortInfo[0]));
					pdfEintrag.setPositionY(Double.valueOf(wortInfo[1]));
					pdfEintrag.setWort(wortInfo[WORT_INFO_LENGTH - 1].replace("\n", ""));
					pdfEintrag.setWort(pdfEintrag.getWort().replace("\r", ""));
					betraege.add(pdfEintrag);
				}
			}
		}
		removeAnnotations(betraege);
		return betraege;
	}

	protected List<PdfEintrag> getFremdwaehrungen(AbstractBankPDFPage textAreas)
	{
		List<PdfEintrag> fremdwaehrungen = new ArrayList<PdfEintrag>();
		String lineSeparator = textAreas.getLineSeparator();
		String regioText = textAreas.getTextForRegion("fremdwaehrung");
		// A region holding nothing but a line separator counts as empty; an empty region still
		// yields one entry with an empty word, because "" splits to a single empty line.
		if (lineSeparator.equals(regioText))
		{
			regioText = "";
		}

		String[] lines = regioText.split(lineSeparator);
		for (String line : lines)
		{
			Logger.trace("Line (fremdwährung): " + line);
			String[] woerter = line.split(" ");
			if (woerter.length > MAX_ONE_WORD)
			{
				break;
			}

			// Unlike the amount column, empty or malformed lines are kept as entries with an empty
			// word, so there is one entry per line up to the first multi-word line.
			PdfEintrag pdfEintrag = new PdfEintrag();
			if (woerter.length == 0)
			{
				pdfEintrag.setWort("");
			}
			else
			{
				String wort = woerter[0];
				String[] wortInfo = wort.split(WORT_DELIMITER);

				if (wortInfo.length == WORT_INFO_LENGTH)
				{
					pdfEintrag.setPositionX(Double.valueOf(wortInfo[0]));
					pdfEintrag.setPositionY(Double.valueOf(wortInfo[1]));
					pdfEintrag.setWort(wortInfo[WORT_INFO_LENGTH - 1].replace("\n", ""));
					pdfEintrag.setWort(pdfEintrag.getWort().replace("\r", ""));
				}
				else
				{
					pdfEintrag.setWort("");
				}
			}
			fremdwaehrungen.add(pdfEintrag);
		}
		removeAnnotations(fremdwaehrungen);
		return fremdwaehrungen;
	}

	protected List<PdfEintrag> getFremdwaehrungsBetraege(AbstractBankPDFPage textAreas)
	{
		List<PdfEintrag> fwBetraege = new ArrayList<PdfEintrag>();
		String regioText = textAreas.getTextForRegion("fremdwaehrungsbetrag");
		String lineSeparator = textAreas.getLineSeparator();
		if (lineSeparator.equals(regioText))
		{
			regioText = "";
		}

		String[] lines = regioText.split(lineSeparator);
		for (String line : lines)
		{
			Logger.trace("Line (fwBetrag): >" + line + "<");

			// Empty lines are skipped here, while a line of spaces gives an entry with an empty
			// word.
			if (StringUtils.isNotEmpty(line))
			{
				String[] woerter = line.split(" ");
				if (woerter.length > MAX_ONE_WORD)
				{
					break;
				}

				PdfEintrag pdfEintrag = new PdfEintrag();
				if (woerter.length == 0)
				{
					pdfEintrag.setWort("");
				}
				else
				{
					String wort = woerter[0];
					// No field-count check: each token must carry numeric X and Y fields, or
					// Double.valueOf throws NumberFormatException.
					String[] wortInfo = wort.split(WORT_DELIMITER);
					pdfEintrag.setPositionX(Double.valueOf(wortInfo[0]));
					pdfEintrag.setPositionY(Double.valueOf(wortInfo[1]));
					pdfEintrag.setWort(wortInfo[WORT_INFO_LENGTH - 1].replace("\n", ""));
					pdfEintrag.setWort(pdfEintrag.getWort().replace("\r", ""));
				}
				fwBetraege.add(pdfEintrag);
			}
		}
		removeAnnotations(fwBetraege);
		return fwBetraege;
	}

	protected String getKarteninhaber(AbstractBankPDFPage textAreas)
	{
		String[] parsedText = textAreas.getTextForRegion("karteninhaber")
				.split(textAreas.getWordSeparator());
		StringBuilder kartenInhaber = new StringBuilder();
		for (String string : parsedText)
		{
			String[] part = string.split(WORT_DELIMITER);
			// Each word's text is followed by one space, and the last space is cut off after the
			// loop, e.g. "ANNA" and "MEIER" give "ANNA MEIER".
			kartenInhaber.append(Utils.removeEOL(part[WORT_INFO_LENGTH - 1])).append(' ');
		}
		kartenInhaber.setLength(kartenInhaber.length() - 1);
		return kartenInhaber.toString();
	}

	protected String getKartenkonto(AbstractBankPDFPage textAreas)
	{
		String[] parsedText = textAreas.getTextForRegion("kartenkonto")
				.split(textAreas.getWordSeparator());
		// Word texts are joined without spaces, which is the form getExtract compares with
		// kartenNummer.
		StringBuilder kartenKto = new StringBuilder(16);
		for (String string : parsedText)
		{
			String[] part = string.split(WORT_DELIMITER);
			kartenKto.append(Utils.removeEOL(part[WORT_INFO_LENGTH - 1]));
		}
		return kartenKto.toString();
	}

	protected abstract int getLastPage() throws IOException;

	protected abstract NumberFormat getNumberFormat();

	protected BigDecimal getSaldo(AbstractBankPDFPage textAreas)
	{
		String[] parsedText = textAreas.getTextForRegion("saldo")
				.split(WORT_DELIMITER);
		Logger.trace("PT (saldo): " + parsedText.length);
		String saldoString = Utils.removeEOL(parsedText[WORT_INFO_LENGTH - 1]);
		// Spaces are removed before parsing; the parsed Number goes through its string form into
		// BigDecimal, e.g. with a comma-decimal format "1.234,56" becomes 1234.56.
		saldoString = saldoString.replace(" ", "");
		BigDecimal saldo = null;
		try
		{
			saldo = new BigDecimal(numFormat.parse(saldoString).toString());
		}
		catch (ParseException e)
		{
			// A parse failure yields null rather than an exception, and addSaldoAndReorder then
			// gives all bookings a zero balance.
			Logger.warn("Saldo nicht gefunden. Fehler: " + e.getMessage());
		}
		return saldo;
	}

	protected abstract AbstractTransactionCreator getTransactionCreator();

	protected abstract void removeAnnotations(List<PdfEintrag> woerter);

	protected abstract void removeAnnotationsBookingDates(List<PdfEintrag> woerter);

	protected abstract void reOrder(List<PdfBuchung> buchungen);

	/**
	 * Bookings are reordered first, then walked from the statement balance downward: the first
	 * booking gets saldo and each later one the previous balance minus the previous amount.
	 */
	private void addSaldoAndReorder(List<PdfBuchung> buchungen, BigDecimal saldo)
	{
		reOrder(buchungen);

		if (saldo == null)
		{
			for (PdfBuchung pdfBuchung : buchungen)
			{
				pdfBuchung.setSaldo(BigDecimal.ZERO);
			}
		}
		else
		{
			// Example: saldo 100 with amounts 30 then 20 gives balances 100 and 70; a booking with
			// a null amount keeps the balance unchanged for the next one.
			BigDecimal zwischenSaldo = saldo;
			for (PdfBuchung pdfBuchung : buchungen)
			{
				pdfBuchung.setSaldo(zwischenSaldo);

				if (pdfBuchung.getBetrag() == null)
				{
					Logger.debug(pdfBuchung.getBuchungsDatum().toString());
				}
				else
				{
					zwischenSaldo = zwischenSaldo.subtract(pdfBuchung.getBetrag());
				}
			}
		}
	}

	private void extractPage(List<PdfBuchung> buchungen, int i)
			throws IOException, InvalidCardNumber
	{
		// All three layouts are requested on every page, though only one is used.
		AbstractBankPDFPage firstPage = getBankPdfPageFirst();
		AbstractBankPDFPage evenPage = getBankPdfPageEven();
		AbstractBankPDFPage oddPage = getBankPdfPageOdd();

		PDPage page = document.getPage(i);

		Logger.debug("Bearbeite Seite: " + i);
		try
		{
			AbstractBankPDFPage textAreas = null;
			// Index 0 uses the first-page layout; odd indices (the 2nd, 4th, ... page in 1-based
			// counting) use the even layout and the other indices the odd layout.
			if (i == 0)
			{
				textAreas = firstPage;
				textAreas.extractRegions(page);
			}
			else if (i % 2 == 1)
			{
				textAreas = evenPage;
				textAreas.extractRegions(page);
			}
			else
			{
				textAreas = oddPage;
				textAreas.extractRegions(page);
			}

			// Datum der Transaktion
			buchungsDaten = getBuchungsDaten(textAreas);
			logPdfWortList("Buchungsdatum", buchungsDaten);

			// A page with no booking dates is skipped entirely; the other columns are not read.
			if (!buchungsDaten.isEmpty())
			{
				// Kaufdatum
				List<PdfEintrag> kaufDaten = getKaufDaten(textAreas);
				logPdfWortList("KaufDatum", kaufDaten);

				// Beschreibung/Transaktion
				List<PdfEintrag> beschreibungen = getBeschreibungen(textAreas);
				logPdfWortList("Beschreibung", beschreibungen);

				// Fremdwährungs-Betrag
				List<PdfEintrag> fcValues = getFremdwaehrungsBetraege(textAreas);
				logPdfWortList("Fremdwährungsbeträge", fcValues);

				// Fremdwährung
				List<PdfEintrag> foreignCurrencys = getFremdwaehrungen(textAreas);
				logPdfWortList("Fremdwährungen", foreignCurrencys);

				// Kurs
				List<PdfEintrag> exchangeRates = getKurse(textAreas);
				logPdfWortList("Kurse", exchangeRates);

				// Betrag
				List<PdfEintrag> betraege = getBetraege(textAreas);
				logPdfWortList("Beträge", betraege);

				// A new creator is taken per page and fed every column before getTansactions, so
				// the bookings come out in page order.
				AbstractTransactionCreator taCreator = getTransactionCreator();
				taCreator.addKaufDaten(kaufDaten);
				taCreator.addDescriptions(beschreibungen);
				taCreator.addFcValues(fcValues);
				taCreator.addForeignCurrencys(foreignCurrencys);
				taCreator.addExchangeRates(exchangeRates);
				taCreator.addBetraege(betraege);
				buchungen.addAll(taCreator.getTansactions());
			}
		}
		catch (IOException e)
		{
			Logger.warn(
					"IO-Fehler beim " + "extrahieren der Daten aus dem PDF. Fehler: " + e
							.getMessage());

			Logger.warn(Arrays.toString(e.getStackTrace()));
			// Rethrown after logging so getExtract turns it into an IllegalArgumentException.
			throw e;
		}
	}

	private List<PdfEintrag> getBeschreibungen(AbstractBankPDFPage textAreas)
	{
		List<PdfEintrag> beschreibungen = new ArrayList<PdfEintrag>();
		String regioText = textAreas.getTextForRegion("beschreibung");
		String lineSeparator = textAreas.getLineSeparator();
		String[] lines = regioText.split(lineSeparator);
		for (String line : lines)
		{
			// Every line, empty ones included, gives one entry, so entries match lines one to one.
			PdfEintrag beschreibung = getBeschreibungFromLine(line);
			beschreibungen.add(beschreibung);
		}
		removeAnnotations(beschreibungen);
		return beschreibungen;
	}

	private PdfEintrag getBeschreibungFromLine(String line)
	{
		Logger.trace("Line (beschreibungen): >" + line + "<");
		PdfEintrag pdfEintrag = new PdfEintrag();
		if (StringUtils.isNotEmpty(line))
		{
			String[] woerter = line.split(" ");
			// X = 0.0 marks that no valid token has been seen yet; the first valid token sets the
			// position and text, and later ones are appended after a space.
			pdfEintrag.setPositionX(0.0);
			for (String wort : woerter)
			{
				String[] wortInfo = wort.split(WORT_DELIMITER);
				if (wortInfo.length == WORT_INFO_LENGTH)
				{
					if (pdfEintrag.getPositionX() == 0.0)
					{
						pdfEintrag.setPositionX(Double.valueOf(wortInfo[0]));
						pdfEintrag.setPositionY(Double.valueOf(wortInfo[1]));
						String wortText = wortInfo[WORT_INFO_LENGTH - 1].replace("\n", "");
						wortText = wortText.replace("\r", "");
						pdfEintrag.setWort(wortText);
					}
					else
					{
						String wortText = wortInfo[WORT_INFO_LENGTH - 1].replace("\n", "");
						wortText = wortText.replace("\r", "");
						pdfEintrag.setWort(pdfEintrag.getWort() + " " + wortText);
					}
				}
			}
		}
		else
		{
			// Leere Zeile
			pdfEintrag.setPositionX(191.34);
			// An empty line gets a fixed X, Y 0.0 and an empty word instead of being dropped.
			pdfEintrag.setPositionY(0.0);
			pdfEintrag.setWort("");
		}
		return pdfEintrag;
	}

	private List<PdfEintrag> getBuchungsDaten(AbstractBankPDFPage textAreas)
	{
		List<PdfEintrag> buchungenDatum = new ArrayList<PdfEintrag>();
		String text = textAreas.getTextForRegion("buchungsdatum");
		String lineSeparator = textAreas.getLineSeparator();
		String[] lines = text.split(lineSeparator);
		for (String line : lines)
		{
			Logger.trace("Line (buchungsdatum): " + line);
			String[] woerter = line.split(" ");
			// Only lines holding exactly one word can be a booking date; other lines are logged
			// and ignored.
			if (woerter.length == 1)
			{
				String[] wortInfo = woerter[0].split(WORT_DELIMITER);
				if (wortInfo.length == WORT_INFO_LENGTH)
				{
					double xPosExpected = textAreas.getXPos();
					Double xPosDiff = Double.valueOf(wortInfo[0]) - xPosExpected;
					// The date's X must lie strictly within 1 of the layout's expected X, e.g.
					// expected 50.0 keeps 50.7 but rejects 51.0.
					if (-1.0 < xPosDiff && xPosDiff < 1.0)
					{
						PdfEintrag datum = new PdfEintrag();
						datum.setPositionX(Double.valueOf(wortInfo[0]));
						datum.setPositionY(Double.valueOf(wortInfo[1]));
						datum.setWort(wortInfo[WORT_INFO_LENGTH - 1].replace("\n", ""));
						datum.setWort(datum.getWort().replace("\r", ""));
						buchungenDatum.add(datum);
					}
				}
			}
			else
			{
				Logger.debug("Zeile hat falsche Länge. >" + line + "<");
			}
		}

		removeAnnotationsBookingDates(buchungenDatum);
		// Annotations are removed before the year is added, so addYear sees only real dates.
		addYear(buchungenDatum);
		return buchungenDatum;
	}

	private List<PdfEintrag> getKaufDaten(AbstractBankPDFPage textAreas)
	{
		List<PdfEintrag> kaufDatums = new ArrayList<PdfEintrag>();
		// Split on "\n" rather than the layout's line separator; blank lines are skipped and the
		// first multi-word line ends the column.
		String[] lines = textAreas.getTextForRegion("kaufdatum")
				.split("\n");
		for (String line : lines)
		{
			Logger.trace("Line (kaufdatum): " + line);
			if (StringUtils.isBlank(line))
			{
				continue;
			}

			String[] woerter = line.split(" ");

			if (woerter.length > MAX_ONE_WORD)
			{
				break;
			}

			for (String wort : woerter)
			{
				String[] wortInfo = wort.split(WORT_DELIMITER);
				PdfEintrag kaufDatum = new PdfEintrag();
				// No field-count check: every token must carry numeric X and Y fields.
				kaufDatum.setPositionX(Double.valueOf(wortInfo[0]));
				kaufDatum.setPositionY(Double.valueOf(wortInfo[1]));
				kaufDatum.setWort(wortInfo[WORT_INFO_LENGTH - 1].replace("\n", ""));
				kaufDatum.setWort(kaufDatum.getWort().replace("\r", ""));
				kaufDatums.add(kaufDatum);
			}
		}

		removeAnnotations(kaufDatums);
		addYear(kaufDatums);
		return kaufDatums;
	}

	private List<PdfEintrag> getKurse(AbstractBankPDFPage textAreas)
	{
		List<PdfEintrag> kurse = new ArrayList<PdfEintrag>();
		String lineSeparator = textAreas.getLineSeparator();
		String regioText = textAreas.getTextForRegion("kurs");
		String[] lines = regioText.split(lineSeparator);
		for (String line : lines)
		{
			Logger.trace("Line (fwBetrag): >" + line + "<");
			if (StringUtils.isNotEmpty(line))
			{
				String[] woerter = line.split(" ");
				if (woerter.length > MAX_ONE_WORD)
				{
					break;
				}
				PdfEintrag pdfEintrag = new PdfEintrag();
				if (woerter.length == 0)
				{
					pdfEintrag.setWort("");
				}
				else
				{
					String wort = woerter[0];
					String[] wortInfo = wort.split(WORT_DELIMITER);
					if (wortInfo.length == WORT_INFO_LENGTH)
					{
						pdfEintrag.setWort("");
						pdfEintrag.setPositionX(Double.valueOf(wortInfo[0]));
						pdfEintrag.setPositionY(Double.valueOf(wortInfo[1]));
						pdfEintrag.setWort(wortInfo[WORT_INFO_LENGTH - 1].replace("\n", ""));
						pdfEintrag.setWort(pdfEintrag.getWort().replace("\r", ""));
						// The decimal point is turned into a comma, e.g. "1.0850" becomes
						// "1,0850".
						pdfEintrag.setWort(pdfEintrag.getWort().replace(".", ","));
					}
					else
					{
						pdfEintrag.setWort("");
					}
				}
				kurse.add(pdfEintrag);
			}
		}
		removeAnnotations(kurse);
		return kurse;
	}

	private String getRechungsDatum(AbstractBankPDFPage textAreas)
	{
		String[] parsedText = textAreas.getTextForRegion("rechnungsdatum")
				.split(WORT_DELIMITER);
		Logger.trace("PT (rechnungsdatum): " + parsedText.length);
		// Takes the third delimiter-separated field with CR and LF removed.
		String datum = parsedText[WORT_INFO_LENGTH - 1].replace("\n", "");
		datum = datum.replace("\r", "");
		return datum;
	}

	private void logPdfWortList(String prefix, List<PdfEintrag> pdfWortList)
	{
		// Only at exactly DEBUG; a more verbose level such as TRACE prints nothing here.
		if (Logger.getLevel() == Level.DEBUG)
		{
			// Zeilennummern beginnen bei 1
			int zeile = 1;
			for (PdfEintrag buchung : pdfWortList)
			{
				Logger.debug(prefix + "[" + zeile++ + "]: " + buchung.getWort() + ", X: " + buchung
						.getPositionX() + ", Y: " + buchung.getPositionY());
			}
		}
	}
}
