package de.bravenor.mahoe.banks.bcee;

import de.bravenor.mahoe.utils.BankToAdd;

/**
 * Diese Klasse enthaelt alle noetigen Grunddaten, welche dieses Plugin kennen muss.
 */
@BankToAdd(blz = "001", name = "BCEE", walletPrefix = "bcee")
public class Bcee {
  /**
   * Name
   */
  public static final String NAME = "BCEE";
  /**
   * BLZ
   */
  public static final String BLZ = "001";
  /**
   * BIC
   */
  public static final String BIC = "BCEELULLXXX";
  /**
   * Wallet Prefix
   */
  public static final String WALLET_PREFIX = "bcee";
  /**
   * URL der Login Seite
   */
  public static final String URL_LOGIN = "https://bcee.snet.lu/ssogate/xlogin";
  /**
   * URL der Homepage
   */
  public static final String URL_HOME = "https://bcee.snet.lu/SNET4";
  /**
   * url der Seite, mit welcher sich ausgeloggt werden kann
   */
  public static final String URL_LOGOUT = "https://bcee.snet.lu/SNET3/Connection/Logoff";
  /**
   * url der Seite, mit welcher eine Kontoueberischt abgerufen werden kann
   */
  public static final String URL_UEBERSICHT = "https://bcee.snet.lu/SNET4";
  /**
   * url der Seite, wo Ueberweisungen getaetigt werden koennen
   */
  public static final String URL_EURO_TRANSFER = "https://bcee.snet.lu/SNET3/Payments/EuroTransfers";

  /**
   * Konstruktor
   */
  private Bcee() {
  }
}
