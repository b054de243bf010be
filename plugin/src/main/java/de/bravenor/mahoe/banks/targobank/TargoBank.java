/*
 * Constants for the TargoBank bank: the @BankToAdd annotation reads NAME, BLZ and WALLET_PREFIX,
 * while the account migrator and the create-account assistant use BLZ to recognise TargoBank
 * accounts and fill new ones with KK_KTO, KK_IBAN and KTO_VER_KREDIT.
 */
package de.bravenor.mahoe.banks.targobank;

import de.bravenor.mahoe.utils.BankToAdd;

/**
 * A class containing facts about the bank.
 */
@BankToAdd(name = TargoBank.NAME, blz = TargoBank.BLZ, walletPrefix = TargoBank.WALLET_PREFIX)
public final class TargoBank {

	/**
	 * Written as the "KtoVersion" meta on created and migrated accounts;
	 * TargoBankAccountMigrator.update takes this value as current and changes nothing.
	 */
	public static final String KTO_VER_KREDIT = "3";

	public static final String NAME = "TargoBank";
	public static final String BLZ = "30020900";
	public static final String WALLET_PREFIX = "targo";
	/**
	 * Every credit card account gets this account number and KK_IBAN; the individual card is told
	 * apart only by its meta values.
	 */
	public static final String KK_KTO = "5055000090";
	public static final String KK_IBAN = "DE15300209005055000090";

	public static final String URL_MAIN = "https://www.targobank.de/";
	public static final String URL_LOGIN = "https://www.targobank.de/de/identification/authentification.html";
	public static final String URL_KTO_UEBERSICHT = "https://www.targobank.de/de/banque/comptes-et-contrats.html";
	public static final String URL_ABBRECHNUNGEN = "https://www.targobank.de/de/banque/MMU2_LstDoc.aspx?typ=doc&DOS=050902";
	public static final String URL_MESSAGES = "https://www.targobank.de//de/banque/documentinternet.html";
	public static final String URL_LOGOFF = "https://www.targobank.de//de/identification/deconnexion/deconnexion.cgi";

	public static final String COOKIE_FILE = "targo_cookies.dat";

	private TargoBank() {
		// Nur statische Inhalte
	}

}
