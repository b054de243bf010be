/*
 * Mutable row bean for the stock table. The table part reads its values by property name,
 * including the derived nameShort and exchangeShort used for fixed-width display.
 */
package de.bravenor.mahoe.banks.aktien.gui.parts;

import org.apache.commons.lang.StringUtils;

public class AktienListEntry {

    private String amount;
    private String exchange;
    private String name;
    private String stockId;

    public AktienListEntry() {
    }

    public AktienListEntry(String name, String exchange, String amount, String stockId) {
        this.name = name;
        this.exchange = exchange;
        this.amount = amount;
        this.stockId = stockId;
    }

    public String getAmount() {
        return amount;
    }

    public String getExchange() {
        return exchange;
    }

    public String getName() {
        return name;
    }

    public String getStockId() {
        return stockId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStockId(String stockId) {
        this.stockId = stockId;
    }

    public String getNameShort() {
        // abbreviate caps the name at 20 characters ending in "..." when it is longer, and
        // rightPad then fills it to 21. For example, "BASF" gives "BASF" plus 17 spaces. A null
        // name stays null.
        String nameShort = StringUtils.abbreviate(this.name, 20);
        nameShort = StringUtils.rightPad(nameShort, 21);
        return nameShort;
    }
    
    public String getExchangeShort(){
        // The exchange is cut to at most 10 characters with "...", so "Frankfurt am Main" becomes
        // "Frankfu..."; it is not padded.
        return StringUtils.abbreviate(this.exchange, 10);
    }
}
