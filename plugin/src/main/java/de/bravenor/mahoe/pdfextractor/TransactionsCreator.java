/*
 * Contract for assembling bookings: each add method takes the positioned PDF words of one column,
 * and getTansactions returns the bookings built from them.
 */
package de.bravenor.mahoe.pdfextractor;

import java.util.List;

public interface TransactionsCreator {

    void addKaufDaten(List<PdfEintrag> kaufDaten);

    void addDescriptions(List<PdfEintrag> describtions);

    void addFcValues(List<PdfEintrag> fcValues);

    void addForeignCurrencys(List<PdfEintrag> foreignCurrencys);

    void addExchangeRates(List<PdfEintrag> exchangeRates);

    void addBetraege(List<PdfEintrag> values);

    List<PdfBuchung> getTansactions();

}
