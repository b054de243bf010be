/*
 * Holds the fixed values for one bank. The BankToAdd annotation reads the sort code, display name
 * and wallet prefix from here. The migrator and the account assistant write these sort code, name
 * and KtoVersion values into the accounts they handle.
 */
package de.bravenor.mahoe.banks.santander;

import de.bravenor.mahoe.utils.BankToAdd;

/**
 * Konstanten f√ºr Santander Consumer Bank
 *
 */
@BankToAdd(
        blz = SantanderBank.BLZ,
        name = SantanderBank.NAME,
        walletPrefix = SantanderBank.WALLET_PREFIX)
public final class SantanderBank {
    public static final String BIC = "CCBADE31";
    public static final String BLZ = "31010833";
    public static final String NAME = "Santander Bank";
    public static final String WALLET_PREFIX = "sandander";
    public static final String LOGIN_URL = "https://meine.santander.de/olb";
    /**
     * KtoVersion values for new accounts. The migrator's update() leaves giro accounts at "3" and
     * all other accounts at "5", which are the same as these two values.
     */
    public static final String KTO_VER_GIRO = "3";
    public static final String KTO_VER_KREDIT = "5";
    public static final String COOKIE_FILE = "santander_cookies.dat";

    private SantanderBank() {
        // Klasse nicht zum Instanzieren da
    }
}
