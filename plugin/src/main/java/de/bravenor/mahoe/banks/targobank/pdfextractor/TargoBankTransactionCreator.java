package de.bravenor.mahoe.banks.targobank.pdfextractor;

import de.bravenor.mahoe.pdfextractor.AbstractTransactionCreator;
import de.bravenor.mahoe.pdfextractor.PdfBuchung;
import de.bravenor.mahoe.pdfextractor.PdfEintrag;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.logging.Logger;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Transaction creator for Targo bank.
 */
public class TargoBankTransactionCreator extends AbstractTransactionCreator {

    /**
     * Interest on debt.
     */
    private static final String INTEREST_ON_DEBT = "Sollzinsen";

    /**
     * Interest on late payments.
     */
    private static final String INTEREST_ON_LATEPAYMENTS = "Verzugszinsen";

    /**
     * Interest on deposit.
     */
    private static final String INTEREST_ON_DEPOSIT = "Habenzinsen";

    /**
     * The main booking dates from the point where all other columns start.
     */
    private final List<PdfEintrag> buchungsDaten;

    /**
     * Creates an instance with all available information needed to generate PDF transactions.
     *
     * @param buchungsDaten the booking dates
     * @param lineHeigh     the distance between 2 transaction lines
     */
    public TargoBankTransactionCreator(List<PdfEintrag> buchungsDaten, double lineHeigh) {
        super(buchungsDaten, lineHeigh);
        // The field must be set before recalulateRows, which iterates over it.
        this.buchungsDaten = buchungsDaten;
        // This clears taNumbers and transactions from the superclass and rebuilds transactions
        // from the booking dates.
        recalulateRows();
        Set<Map.Entry<Long, Integer>> taNumberSet = taNumbers.entrySet();
        for (Map.Entry<Long, Integer> taNumber : taNumberSet) {
            Logger.debug(taNumber.getKey() + ":" + taNumber.getValue());
        }
    }

    /**
     * Gets the created PDF bookibg transactions without interest entries of amount zero.
     *
     * @return the created PDF bookibg transactions
     */
    @Override
    public List<PdfBuchung> getTansactions() {
        Iterator<PdfBuchung> iter = transactions.iterator();
        while (iter.hasNext()) {
            PdfBuchung pdfBuchung = iter.next();
            // text is in the form of: 02.09.2017#*#02.09.2017#*#Zahlungseingang#*#-2555,55 EUR\nNeuer Saldo: -0,51
            String zweck = pdfBuchung.getZweck();
            Logger.debug(zweck);
            Logger.debug(INTEREST_ON_DEBT);
            Logger.debug(INTEREST_ON_DEBT);
            Logger.debug(INTEREST_ON_DEBT);
            // Only interest entries with a zero amount are removed. compareTo treats 0 and 0.00 as
            // equal, unlike equals. The list is changed in place, so repeated calls return the
            // same result.
            if ((zweck.startsWith(INTEREST_ON_DEBT)
                    || zweck.startsWith(INTEREST_ON_LATEPAYMENTS)
                    || zweck.startsWith(INTEREST_ON_DEPOSIT))
                    && pdfBuchung.getBetrag().compareTo(BigDecimal.ZERO) == 0) {
                iter.remove();
            }
        }
        return transactions;
    }

    @Override
    protected SimpleDateFormat getDateFormat() {
        // A new formatter is created per call, so no mutable format instance is shared.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
    }

    @Override
    protected NumberFormat getNumberFormat() {
        return NumberFormat.getInstance(Locale.GERMAN);
    }

    /**
     * Finds the index of the booking date whose line range contains the given y position.
     */
    @Override
    protected Integer getRow(double posY) {
        Integer row = null;
        for (int i = 0; i < buchungsDaten.size(); i++) {
            Double dateRow = buchungsDaten.get(i).getPositionY();
            // The window runs from the date's y minus one line height to its y plus 1.5, both
            // inclusive. For y=100 and lineHeigh 9.35, it covers 90.65 to 101.5.
            Double sndRow = dateRow - lineHeigh;
            dateRow = dateRow + 1.5;
            Logger.debug(String.format("posY: %f --> [%f-%f] ", posY, dateRow, sndRow));
            // The first matching date wins if windows overlap. If no date matches, null is
            // returned.
            if (dateRow >= posY && posY >= sndRow) {
                row = i;
                break;
            }
        }
        Logger.debug(String.format("Umsatzzeile: %d", row));
        return row;
    }

    /**
     * Creates one transaction per parsable booking date; its index in the transactions
     * list serves as the line number.
     */
    private void recalulateRows() {
        taNumbers.clear();
        transactions.clear();
        for (PdfEintrag buchungsDatum : buchungsDaten) {
            try {
                // Unparsable dates are logged and skipped, so transactions can hold fewer entries
                // than buchungsDaten.
                Date bDatum = sdf.parse(buchungsDatum.getWort());
                PdfBuchung buchung = new PdfBuchung();
                buchung.setBuchungsDatum(bDatum);
                transactions.add(buchung);
            } catch (ParseException e) {
                Logger.error(I18N.tr("AbstractTransactionCreator.bookingDateParseError", e.getMessage()));
            }
        }
    }
}
