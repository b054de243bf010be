/*
 * Fixed values for TargoBank credit card support: the bank name, bank code and wallet prefix, the
 * account number and IBAN shared by every card account, the account meta data version, and several
 * website addresses of the bank.
 */
package de.bravenor.mahoe.banks.targobank;

import de.bravenor.mahoe.utils.BankToAdd;

/**
 * The annotation takes its three values from the constants below, so changing NAME, BLZ or
 * WALLET_PREFIX also changes what the annotation carries.
 */
@BankToAdd(name = TargoBank.NAME, blz = TargoBank.BLZ, walletPrefix = TargoBank.WALLET_PREFIX)
public final class TargoBank {
    /**
     * No instance can be created; the class only holds constants.
     */
    private TargoBank() {
    }

    public static final String NAME = "TargoBank";
    public static final String BLZ = "30020900";
    public static final String WALLET_PREFIX = "targo";
    /**
     * The migrator writes this value as KtoVersion, and update() moves accounts on from "1" to
     * "2".
     */
    public static final String KTO_VER_KREDIT = "1";
    /**
     * The assistant and the migrator give every TargoBank account this same account number and
     * IBAN; the individual card is kept in the account's meta data instead.
     */
    public static final String KK_KTO = "5055000090";
    public static final String KK_IBAN = "DE15300209005055000090";
    public static final String URL_LOGIN = "https://www.targobank.de/de/identification/login.cgi";
    public static final String URL_UEBERSICHT = "https://www.targobank.de/de/banque/situation_financiere.cgi";
    public static final String URL_ABBRECHNUNGEN = "https://www.targobank.de/de/banque/MMU2_LstDoc.aspx?typ=doc&DOS=050902";
    public static final String URL_MESSAGES = "https://www.targobank.de/de/banque/messagerie_banque_a_distance.cgi";
    public static final String URL_LOGOFF = "https://www.targobank.de/de/identification/deconnexion/deconnexion.cgi";
}
