/*
 * Holds one stock entry as plain strings (name, exchange, amount, stock id, ISIN, WKN, main URL),
 * filled either through the full constructor or the setters. Besides the getters and setters, it
 * derives fixed-width short forms of the name and exchange for display.
 */
package de.bravenor.mahoe.banks.aktien.gui.parts;

import org.apache.commons.lang.StringUtils;

public class AktienListEntry {
    private String name;
    private String exchange;
    private String amount;

    private String stockId;
    private String isin;
    private String wkn;
    private String mainUrl;

    /**
     * All fields start as null here, so every getter and both short forms return null until the
     * matching setter is called.
     */
    public AktienListEntry() {
    }

    public AktienListEntry(final String name, final String exchange, final String amount, final String stockId,
            final String isin, final String wkn, final String mainUrl) {
        super();
        this.name = name;
        this.exchange = exchange;
        this.amount = amount;
        this.stockId = stockId;
        this.isin = isin;
        this.wkn = wkn;
        this.mainUrl = mainUrl;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getExchange() {
        return this.exchange;
    }

    /**
     * A longer exchange is cut to 7 characters plus "...", e.g. "Frankfurt am Main" becomes
     * "Frankfu..."; shorter values and null come back as they are.
     */
    public String getExchangeShort() {
        return StringUtils.abbreviate(this.exchange, 10);
    }

    public String getIsin() {
        return this.isin;
    }

    public String getMainUrl() {
        return this.mainUrl;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the name abbreviated to 20 characters and padded to a width of 21 characters.
     *
     * @return the name abbreviated to 20 characters and padded to a width of 21 characters.
     */
    public String getNameShort() {
        // A 25-character name becomes 17 characters plus "..." and then one trailing space; a null
        // name stays null through both calls.
        String nameShort = StringUtils.abbreviate(this.name, 20);
        nameShort = StringUtils.rightPad(nameShort, 21);
        return nameShort;
    }

    public String getStockId() {
        return this.stockId;
    }

    public String getWkn() {
        return this.wkn;
    }

    public void setAmount(final String amount) {
        this.amount = amount;
    }

    public void setExchange(final String exchange) {
        this.exchange = exchange;
    }

    public void setIsin(final String isin) {
        this.isin = isin;
    }

    public void setMainUrl(final String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setStockId(final String stockId) {
        this.stockId = stockId;
    }

    public void setWkn(final String wkn) {
        this.wkn = wkn;
    }
}
