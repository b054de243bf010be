package de.bravenor.mahoe.banks.aktien;

import de.bravenor.mahoe.utils.BankToAdd;

/**
 * Implementation of a bank to keep track of stock prices.
 */
@BankToAdd(blz = "99999999", name = Aktien.NAME, walletPrefix = Aktien.WALLET_PREFIX)
public final class Aktien {
    /**
     * The name of the bank.
     */
    public static final String NAME = "Aktien";
    /**
     * The BLZ of the bank.
     */
    public static final String BLZ = "99999999";
    /**
     * The konto number of the bank. The same a the BLZ.
     */
    public static final String KTO = BLZ;
    /**
     * The prefix for the wallet assistant.
     */
    public static final String WALLET_PREFIX = "aktien";
    /**
     * MetaData key for the Stock ID.
     */
    public static final String STOCK_ID = "stockId";
    /**
     * MetaData key for the Stock Exchnage.
     */
    public static final String STOCK_EXCHANGE = "stockExchnage";
    /**
     * MetaData key for the main web URL.
     */
    public static final String MAIN_URL = "stockMainUrl";
    /**
     * MetaData key for the ISIN.
     */
    public static final String ISIN = "stockIsin";
    /**
     * MetaData key for the WKN.
     */
    public static final String WKN = "stockWkn";

    /**
     * Private to prevent instantiation.
     */
    private Aktien() {
    }

}
