package de.bravenor.mahoe.banks.aktien;

import de.bravenor.mahoe.utils.BankToAdd;

/**
 * Konstanten der Fake-Bank für Aktien.
 * 
 */
@BankToAdd(name = Aktien.NAME, blz = Aktien.BLZ, walletPrefix = Aktien.WALLET_PREFIX)
public final class Aktien {

	/**
	 * Name der Bank.
	 */
	public static final String NAME = "Aktien";

	/**
	 * BLZ.
	 */
	public static final String BLZ = "99999999";

	/**
	 * Fake-Kontonummer.
	 */
	public static final String KTO = BLZ;

	/**
	 * Prfix für Wallet.
	 */
	public static final String WALLET_PREFIX = "aktien";

	/**
	 * ID für MetaDaten bei Stock
	 */
	public static final String STOCK_ID = "stockId";
	/**
	 * Exchange
	 */
	public static final String STOCK_EXCHANGE = "stockExchnage";

	/**
	 * Utility Class
	 */
	private Aktien() {
	}

}
