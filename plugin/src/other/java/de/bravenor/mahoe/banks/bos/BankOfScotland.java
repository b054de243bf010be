package de.bravenor.mahoe.banks.bos;

import de.bravenor.mahoe.utils.BankToAdd;

/**
 * This class saves relevant constants for the Bank Of Scotland.
 *
 */
@BankToAdd(blz = "50220500", name = "Bank of Scotland", walletPrefix = "bos")
public final class BankOfScotland {

  /**
   * The Business ID Code (BIC) of the BankOfScotland.
   */
  public static final String BIC = "BOFSDEF1XXX";

  /**
   * The Bank Sort Code (Bankleitzahl BLZ) of the Bank of Scotland.
   */
  public static final String BLZ = "50220500";
  
  /**
   * The name of the Bank of Scotland.
   */
  public static final String NAME = "Bank of Scotland";
  
  /**
   * The wallet prefix for the Bank of Scotland.
   */
  public static final String WALLET_PREFIX = "bos";
  
  /**
   * Tha Bank of Scotland's login address.
   */
  public static final String BOS_LOGIN = "https://banking.bankofscotland.de/netbankingde/RetailLoginHome.jsp";

  /**
   * Not to be instantiated.
   */
  private BankOfScotland() {
    //Not to be instantiated.
  }
}
