package de.bravenor.mahoe.banks.bos;

import de.bravenor.mahoe.utils.BankToAdd;

/**
 * Konstanten für die Bank of Scotland.
 */
@BankToAdd(blz = "50220500", name = "Bank of Scotland", walletPrefix = "bos")
public final class BankOfScotland {

    /**
     * Name der Bank.
     */
    public static final String NAME = "Bank of Scotland";

    /**
     * Basis-URL des Onlinebanking.
     */
    public static final String URL_MAIN = "https://banking.bankofscotland.de/eBankingClient/pages/";

    /**
     * URL für den Login des Onlinebanking.
     */
    public static final String URL_LOGIN = URL_MAIN + "login/login.jsf#login";

    /**
     * URL für das Postfach des Onlinebanking.
     */
    public static final String URL_POST_BOX = URL_MAIN + "postbox/postbox.jsf";

    /**
     * Bankleitzahl.
     */
    public static final String BLZ = "50220500";

    /**
     * BIC der Bank.
     */
    public static final String BIC = "BOFSDEF1XXX";

    /**
     * Datei, in der die Session-Cookies gespeichert werden.
     */
    public static final String COOKIE_FILE = "bos_cookies.dat";

    /**
     * Interner Identifier der Bank.
     */
    public static final String WALLET_PREFIX = "bos";

    /**
     * Verhindere Instanziierung dieser Klasse.
     */
    private BankOfScotland() {

    }
}
