/*
 * Turns words extracted from a PDF statement into bookings by matching their vertical positions to
 * text rows. The constructor creates one PdfBuchung per parseable booking date and records which
 * row holds it. Each add method then parses one column's words and writes each into the booking on
 * the same row, so those calls may come in any order. Subclasses supply the date and number
 * formats.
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
import java.util.List;
import java.util.Map;

public abstract class AbstractTransactionCreator implements TransactionsCreator {

    private final List<PdfBuchung> transactions;

    /**
     * Maps a row index, counted downward from the first booking date, to that booking's index in
     * transactions; rows without a parseable date are absent, so words on them are dropped.
     */
    private final Map<Long, Integer> taNumbers;

    protected final SimpleDateFormat sdf = getDateFormat();

    private final NumberFormat numFormat = getNumberFormat();

    private final double firstLineY;

    private final double lineHeigh;

    /**
     * buchungsDaten must not be empty, because its first entry fixes firstLineY; an empty list
     * fails on get(0).
     */
    public AbstractTransactionCreator(List<PdfEintrag> buchungsDaten, double lineHeigh) {
        this.transactions = new ArrayList<PdfBuchung>();
        this.taNumbers = new HashMap<Long, Integer>();
        this.lineHeigh = lineHeigh;
        firstLineY = buchungsDaten.get(0).getPositionY();
        Date bDatum = null;
        int taNumber = 0;
        for (PdfEintrag buchungsDatum : buchungsDaten) {
            try {
                bDatum = sdf.parse(buchungsDatum.getWort());
                PdfBuchung buchung = new PdfBuchung();
                buchung.setBuchungsDatum(bDatum);
                this.transactions.add(buchung);
                // Example: firstLineY 700 and lineHeigh 12, a date at 676 gives round(24 / 12) =
                // 2, so row 2 maps to this booking. taNumber grows only after a successful parse,
                // so indexes stay contiguous; two dates rounding to the same row leave only the
                // later one reachable.
                final long buchungsZeile = Math.round((firstLineY - buchungsDatum.getPositionY()) / lineHeigh);
                this.taNumbers.put(buchungsZeile, taNumber++);
            } catch (ParseException e) {
                // An unparseable date creates no booking and no row entry, and the loop goes on
                // with the next word.
                Logger.error(I18N.tr("AbstractTransactionCreator.bookingDateParseError", e.getMessage()));
            }
        }
    }

    @Override
    public void addBetraege(List<PdfEintrag> values) {
        BigDecimal value = null;
        for (PdfEintrag valuesWord : values) {
            try {
                // The parsed Number reaches BigDecimal through its string form; a word on a row
                // without a booking is parsed but ignored, and a later word on the same row
                // overwrites the amount.
                value = new BigDecimal(numFormat.parse(valuesWord.getWort()).toString());
                final Integer row = getRow(valuesWord.getPositionY());
                if (row != null) {
                    PdfBuchung transaction = this.transactions.get(row);
                    transaction.setBetrag(value);
                }
            } catch (ParseException e) {
                Logger.error(I18N.tr("AbstractTransactionCreator.valueParseError") + e.getMessage());
            }
        }

    }

    @Override
    public void addDescriptions(List<PdfEintrag> describtions) {

        for (PdfEintrag description : describtions) {
            final Integer row = getRow(description.getPositionY());
            if (row != null) {
                PdfBuchung transaction = this.transactions.get(row);
                transaction.setZweck(description.getWort());
            }
        }

    }

    @Override
    public void addExchangeRates(List<PdfEintrag> exchangeRates) {
        BigDecimal rate = null;
        for (PdfEintrag rateWord : exchangeRates) {
            try {
                rate = new BigDecimal(numFormat.parse(rateWord.getWort()).toString());
                final Integer row = getRow(rateWord.getPositionY());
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
    public void addFcValues(List<PdfEintrag> fcValues) {
        for (PdfEintrag fcValueWord : fcValues) {
            try {
                final BigDecimal fcValue = new BigDecimal(numFormat.parse(fcValueWord.getWort()).toString());
                final Integer row = getRow(fcValueWord.getPositionY());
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
    public void addForeignCurrencys(List<PdfEintrag> foreignCurrencys) {
        for (PdfEintrag foreignCurrency : foreignCurrencys) {
            final Integer row = getRow(foreignCurrency.getPositionY());
            if (row != null) {
                PdfBuchung transaction = this.transactions.get(row);
                transaction.setFremdWaehrung(foreignCurrency.getWort());
            }
        }
    }

    @Override
    public void addKaufDaten(List<PdfEintrag> kaufDaten) {
        Date kDatum = null;
        for (PdfEintrag kaufDatum : kaufDaten) {
            try {
                // The lock is class-wide, so parses in this method are serialised across all
                // instances.
                synchronized (AbstractTransactionCreator.class) {
                    kDatum = sdf.parse(kaufDatum.getWort());
                }
                final Integer number = getRow(kaufDatum.getPositionY());
                if (number != null) {
                    PdfBuchung transaction = this.transactions.get(number);
                    transaction.setKaufDatum(kDatum);
                }
            } catch (ParseException e) {
                Logger.error(I18N.tr("AbstractTransactionCreator.valutaParseError", e.getMessage()));
            }
        }

    }

    @Override
    public List<PdfBuchung> getTansactions() {
        // Returns the internal list itself, in booking-date order, so callers see and can change
        // this creator's own bookings.
        return this.transactions;
    }

    protected abstract SimpleDateFormat getDateFormat();

    protected abstract NumberFormat getNumberFormat();

    private Integer getRow(final double posY) {
        // Same rounding as in the constructor, so a word up to half a lineHeigh off a row still
        // lands on it; positions above the first date give negative rows and find nothing.
        final long myRow = Math.round((firstLineY - posY) / lineHeigh);
        return this.taNumbers.get(myRow);
    }

}
