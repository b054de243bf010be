/*
 * Constant holder for Santander: sort code, BIC, name and wallet prefix used at registration, plus
 * the starting KtoVersion values that the account assistant and migrator write.
 */
package de.bravenor.mahoe.banks.santander;

import de.bravenor.mahoe.utils.BankToAdd;

@BankToAdd(blz = SantanderBank.BLZ, name = "Santander Bank", walletPrefix = "sandanter")
public final class SantanderBank {

    public static final String BIC = "CCBADE31";

    public static final String BLZ = "31010833";

    public static final String KTO_VER_GIRO = "1";

    public static final String KTO_VER_KREDIT = "4";

    public static final String NAME = "Santander Bank";

    public static final String WALLET_PREFIX = "sandanter";

    private SantanderBank() {
    }

}
