/*
 * Mutable holder for one booking read from a PDF statement, with amounts and rate as BigDecimal,
 * dates as Date and currency and purpose as strings. Every field starts null and is filled one
 * setter at a time, in any order, by whichever column parser finds a matching word. Getters return
 * the stored reference, except getZweck, which turns a missing purpose into an empty string.
 */
package de.bravenor.mahoe.pdfextractor;

import java.math.BigDecimal;
import java.util.Date;

public class PdfBuchung {

    private BigDecimal betrag;

    private Date buchungsDatum;

    private String fremdWaehrung;

    private BigDecimal fremdWaehrungsBetrag;

    private Date kaufDatum;

    private BigDecimal kurs;

    private BigDecimal saldo;

    private String zweck;

    /**
     * liefert den Betrag
     *
     * @return der Betrag
     */
    public BigDecimal getBetrag() {
        return betrag;
    }

    public Date getBuchungsDatum() {
        return buchungsDatum;
    }

    public String getFremdWaehrung() {
        return fremdWaehrung;
    }

    public BigDecimal getFremdWaehrungsBetrag() {
        return fremdWaehrungsBetrag;
    }

    public Date getKaufDatum() {
        return kaufDatum;
    }

    public BigDecimal getKurs() {
        return kurs;
    }

    public BigDecimal getSaldo() {
        return saldo;
    }

    public String getZweck() {
        return zweck == null ? "" : zweck;
    }

    public void setBetrag(BigDecimal betrag) {
        this.betrag = betrag;
    }

    public void setBuchungsDatum(Date buchungsDatum) {
        this.buchungsDatum = buchungsDatum;
    }

    public void setFremdWaehrung(String fremdWaehrung) {
        this.fremdWaehrung = fremdWaehrung;
    }

    public void setFremdWaehrungsBetrag(BigDecimal fremdWaehrungsBetrag) {
        this.fremdWaehrungsBetrag = fremdWaehrungsBetrag;
    }

    public void setKaufDatum(Date kaufDatum) {
        this.kaufDatum = kaufDatum;
    }

    public void setKurs(BigDecimal kurs) {
        this.kurs = kurs;
    }

    /**
     * The parameter name differs, but this writes the same saldo field that getSaldo reads.
     */
    public void setSaldo(BigDecimal zwischenSaldo) {
        this.saldo = zwischenSaldo;
    }

    public void setZweck(String zweck) {
        this.zweck = zweck;
    }
}
