/*
 * Turns words taken from a PDF, each with a y position, into a list of transactions, one per row
 * that holds a booking date. The constructor parses the booking dates and maps each row number to
 * a transaction index. The add methods then parse the other columns and attach each value to the
 * transaction in the same row, found through getRow. Values on a row without a booking date are
 * dropped, and subclasses supply the date and number formats.
 */
package de.bravenor.mahoe.pdfextractor;

import de.bravenor.mahoe.utils.I18N;
import de.willuhn.logging.Logger;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractTransactionCreator implements TransactionsCreator {

	/**
	 * all transactions
	 */
	protected final List<PdfBuchung> transactions;

	/**
	 * numbers that allow mapping entries to the corresponding transactions
	 */
	protected final Map<Long, Integer> taNumbers;

	/**
	 * date format used to parse date strings
	 */
	protected final SimpleDateFormat sdf = getDateFormat();

	/**
	 * format used to parse decimal numbers
	 */
	private final NumberFormat numFormat = getNumberFormat();

	/**
	 * y position of the first row.
	 */
	private final double firstLineY;

	/**
	 * height of a line.
	 */
	protected final double lineHeigh;

	/**
	 * The list must not be empty, because get(0) fixes the y position of row 0. A row number is
	 * the distance below that first entry divided by lineHeigh.
	 */
	protected AbstractTransactionCreator(final List<PdfEintrag> buchungsDaten, final double lineHeigh)  {
		transactions = new ArrayList<>();
		taNumbers = new HashMap<>();
		this.lineHeigh = lineHeigh;

		// the first booking date marks the y position of the first row
		firstLineY = buchungsDaten.get(0).getPositionY();
		Date bDatum = null;
		int taNumber = 0;
		Iterator<PdfEintrag> iter = buchungsDaten.iterator();
		PdfEintrag buchungsDatum;
		PdfBuchung buchung;
		while (iter.hasNext()) {
			try {
				buchungsDatum = iter.next();
				bDatum = sdf.parse(buchungsDatum.getWort());
				buchung = new PdfBuchung();
				buchung.setBuchungsDatum(bDatum);
				transactions.add(buchung);
				// Example: firstLineY 700, entry at 676 and lineHeigh 12 give (700-676)/12 = 2, so
				// row 2. Rounding also puts an entry at 677 (1.92) on row 2.
				long buchungsZeile = Math.round((firstLineY - buchungsDatum.getPositionY()) / lineHeigh);
				// taNumber only counts successful parses, so each mapped value is a valid index
				// into transactions. If two dates fall on the same row, the later one overwrites
				// the mapping.
				taNumbers.put(buchungsZeile, taNumber++);
			} catch (ParseException e) {
				// An unparsable date is skipped, so that row gets no transaction and all its later
				// values are ignored.
				Logger.error(I18N.tr("AbstractTransactionCreator.bookingDateParseError", e.getMessage()));
			}
		}
	}

	@Override
	public void addBetraege(final List<PdfEintrag> values)  {
		BigDecimal value = null;
		PdfEintrag valuesWord;
		Iterator<PdfEintrag> iter = values.iterator();
		while (iter.hasNext()) {
			try {
				valuesWord = iter.next();
				// The parsed Number is converted through its string form, so BigDecimal takes the
				// digits as printed.
				value = new BigDecimal(numFormat.parse(valuesWord.getWort()).toString());
				Integer row = getRow(valuesWord.getPositionY());
				if (row != null) {
					// When several amounts land on one row, the last one in the list wins.
					PdfBuchung transaction = this.transactions.get(row);
					transaction.setBetrag(value);
				}
			} catch (ParseException e) {
				Logger.error(I18N.tr("AbstractTransactionCreator.valueParseError") + e.getMessage());
			}
		}
	}

	@Override
	public void addDescriptions(final List<PdfEintrag> describtions)  {
		Iterator<PdfEintrag> iter = describtions.iterator();
		PdfEintrag description;
		while (iter.hasNext()) {
			description = iter.next();
			Integer row = getRow(description.getPositionY());
			if (row != null) {
				PdfBuchung transaction = this.transactions.get(row);
				// The first word sets the purpose, and later words are added after one space. The
				// order of the input list decides the word order.
				if (transaction.getZweck().length() == 0) {
					transaction.setZweck(description.getWort());
				} else {
					transaction.setZweck(transaction.getZweck() + " " + description.getWort());
				}
			}
		}
	}

	@Override
	public void addExchangeRates(final List<PdfEintrag> exchangeRates)  {
		BigDecimal rate = null;
		PdfEintrag rateWord;
		Iterator<PdfEintrag> iter = exchangeRates.iterator();
		while (iter.hasNext()) {
			try {
				rateWord = iter.next();
				rate = new BigDecimal(numFormat.parse(rateWord.getWort()).toString());
				Integer row = getRow(rateWord.getPositionY());
				if (row != null) {
					PdfBuchung transaction = this.transactions.get(row);
					transaction.setKurs(rate);
				}
			} catch (ParseException e) {
				Logger.error(I18N.tr("AbstractTransactionCreator.exchangeRateParseError", e.getMessage()));
			}
		}
	}

	@Override
	public void addFcValues(final List<PdfEintrag> fcValues) {
		PdfEintrag fcValueWord;
		Iterator<PdfEintrag> iter = fcValues.iterator();
		while (iter.hasNext()) {
			try {
				fcValueWord = iter.next();
				BigDecimal fcValue = new BigDecimal(numFormat.parse(fcValueWord.getWort()).toString());
				Integer row = getRow(fcValueWord.getPositionY());
				if (row != null) {
					PdfBuchung transaction = this.transactions.get(row);
					transaction.setFremdWaehrungsBetrag(fcValue);
				}
			} catch (ParseException e) {
				Logger.error(I18N.tr("AbstractTransactionCreator.foreignCurrencyParseError", e.getMessage()));
			}
		}
	}

	@Override
	public void addForeignCurrencys(final List<PdfEintrag> foreignCurrencys)  {
		PdfEintrag foreignCurrency;
		Iterator<PdfEintrag> iter = foreignCurrencys.iterator();
		while (iter.hasNext()) {
			foreignCurrency = iter.next();
			Integer row = getRow(foreignCurrency.getPositionY());
			if (row != null) {
				PdfBuchung transaction = this.transactions.get(row);
				transaction.setFremdWaehrung(foreignCurrency.getWort());
			}
		}
	}

	@Override
	public void addKaufDaten(final List<PdfEintrag> kaufDaten) {
		Date kDatum = null;
		PdfEintrag kaufDatum;
		Iterator<PdfEintrag> iter = kaufDaten.iterator();
		while (iter.hasNext()) {
			try {
				kaufDatum = iter.next();
				// This lock on the class makes the parse here run one at a time across all
				// instances.
				synchronized (AbstractTransactionCreator.class) {
					kDatum = sdf.parse(kaufDatum.getWort());
				}
				Integer number = getRow(kaufDatum.getPositionY());
				if (number != null) {
					PdfBuchung transaction = this.transactions.get(number);
					transaction.setKaufDatum(kDatum);
				}
			} catch (ParseException e) {
				Logger.error(I18N.tr("AbstractTransactionCreator.valutaParseError", e.getMessage()));
			}

		}
	}

	/**
	 * @return all transactions
	 */
	@Override
	public List<PdfBuchung> getTansactions() {
		// Returns the live list, so callers see and can change the transactions held here.
		return transactions;
	}

	/**
	 * Both format getters run while the base object is being built, before the subclass's own
	 * fields are set, so they must not depend on subclass instance state.
	 */
	protected abstract SimpleDateFormat getDateFormat();

	protected abstract NumberFormat getNumberFormat();

	/**
	 * @param posY {double} y position
	 * @return index of the transaction in that row, or null if there is none
	 */
	protected Integer getRow(final double posY) {
		// Uses the same formula as the constructor, so a word only matches when it rounds to the
		// row of a parsed booking date.
		long myRow = Math.round((firstLineY-posY)/lineHeigh);
		return taNumbers.get(myRow);
	}
}
