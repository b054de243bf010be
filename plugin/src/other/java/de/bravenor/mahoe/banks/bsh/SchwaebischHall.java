/*
 * Holds the fixed data for the Schwäbisch Hall building society, namely bank codes, BIC, display
 * name, wallet prefix and website endpoints. The BankToAdd annotation registers the bank with a
 * BLZ, a name and a wallet prefix. The class cannot be instantiated.
 */
package de.bravenor.mahoe.banks.bsh;

import de.bravenor.mahoe.utils.BankToAdd;

/**
 * The blz attribute is a literal and not the BLZ constant, so a change to either value must be
 * made to both.
 */
@BankToAdd(blz = "62220000", name = SchwaebischHall.NAME, walletPrefix = SchwaebischHall.WALLET_PREFIX)
public final class SchwaebischHall {
      // constants
      public static final String BIC = "GENODEFFXXX";
      public static final String BLZ = "62220000";
      /**
       * Second bank code, used as the BLZ argument in the IBAN lookup and returned by
       * BshCreateInfo.getBlzDz.
       */
      public static final String BLZ_DZ = "50060414";
      public static final String NAME = "Schwäbisch Hall";
      public static final String WALLET_PREFIX = "bsh";
      // urls
      public static final String URL_CONTRACTS = "https://www.schwaebisch-hall.de/bin/bshweb/accountcontracts";
      public static final String URL_DETAILS = "https://www.schwaebisch-hall.de/bin/bshweb/accountdetails";
      public static final String URL_HOME = "https://www.schwaebisch-hall.de";
      public static final String URL_IBAN = "https://www.schwaebisch-hall.de/content/bshweb/startseite/mein-konto/_jcr_content/accountContract.bin.v-iban-request";
      public static final String URL_POSTBOX = "https://www.schwaebisch-hall.de/content/bshweb/startseite/mein-konto.bin.postboxmessage";
      /**
       * Both message URLs are the postbox endpoint with a different command query parameter
       * appended.
       */
      public static final String URL_MESSAGE_COUNT = URL_POSTBOX + "?command=messagecount";
      public static final String URL_MESSAGES = URL_POSTBOX + "?command=getmessages";
      public static final String URL_EXEMPTION = "https://www.schwaebisch-hall.de/bin/bshweb/showexemptiondata";
      public static final String URL_LOGIN_LOGOFF = "https://www.schwaebisch-hall.de/content/bshweb/startseite.bin.submitLoginAndLogout";

      /**
       * Private, so only the static constants are used.
       */
      private SchwaebischHall() {
            // not used
      }

}
