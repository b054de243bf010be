package de.bravenor.mahoe.banks.bsh;

import de.bravenor.mahoe.utils.BankToAdd;

/**
 * Constants and Metadata about the Bausparkasse Schwäbisch Hall.
 */
@BankToAdd(name = SchwaebischHall.NAME, blz = SchwaebischHall.BLZ, walletPrefix = SchwaebischHall.WALLET_PREFIX)
public final class SchwaebischHall {

    // CHECKSTYLE:OFF
    public static final String WALLET_PREFIX = "bsh";

    /**
     * Schwäbisch Hall Bausparkasse
     */
    public static final String NAME = "Schw\u00e4bisch Hall";

    /**
     * BLZ of Schwäbisch Hall.
     */
    public static final String BLZ = "62220000";

    /**
     * Second BLZ (DZ).
     */
    public static final String BLZ_DZ = "50060414";

    /**
     * BIC.
     */
    public static final String BIC = "GENODEFFXXX";

    /**
     * <p>The URL pointing to the home site of Schwaebisch Hall. The <i>ae</i> is used here instead of <i>ä</i>!</p>
     *
     * <code>https://www.schwaebisch-hall.de</code>
     */
    public static final String URL_HOME = "https://www.schwaebisch-hall.de";

    /**
     * <p>The URL used for retrieving the contacts which can be used for assigning them to jameica.</p>
     *
     * <p>
     * Request: <code>GET</code>
     * URL Parameter:  <code>{'origin': 'mein-konto', 'pageId': '/content/bshweb/startseite/mein-konto'}</code><br/>
     * <p>return account data :</p>
     *
     * <code><pre>
     *     {
     *          bicdz: "50060414",
     *          suffix: "0001",
     *          dateOfBirth: "01.01.1970",
     *          prefix: "12345678",
     *          balance: "12.345,67€",
     *          balanceDateLabel: "Kontostand 01.02.2019",
     *          accountHolder: "Max Mustermann",
     *          bicbs: "BSHDE33XXX",
     *          IBAN: undefined,
     *          type: "NEW",
     *          banknr: undefined
     *     }
     * </pre></code>
     * </p>
     *
     * <code>https://www.schwaebisch-hall.de/content/bshweb/startseite/mein-konto/_jcr_content/accountContract.account_details.json</code>
     */
    public static final String URL_DETAILS = URL_HOME + "/content/bshweb/startseite/mein-konto/_jcr_content/accountContract.account_details.json";

    /**
     * <p>The URL used for retrieving the contracts</p>
     *
     * <p>
     * Request: <code>GET</code>
     * URL Parameter:  <code>{'payoutContractNumber': '', 'pageId': '/content/bshweb/startseite/mein-konto'}pageId=%2Fcontent%2Fbshweb%2Fstartseite%2Fmein-konto</code><br/>
     * return account data :
     * <code><pre>
     *     {
     *          porposedcontract.xxx (addrline1,2,3,partnerid,source,summa,vordnrzusatz,vordnr,kundentyp),
     *          currentcontract.xxx (similar to above)
     *          totalcontractamount: "123,456€",
     *          balancedate: "01.02.2019",
     *          payoutaccount: "0011 Maxxx Sparkonto € 0011",
     *          payoutcontractnumber: "12345678 € 0011", // prefix + patment ref,
     *          balance: "234.567,89€",
     *          newContracts[],
     *          currentcontracts[
     *              {
     *                  empfaenger: "0011"
     *                  paymentdate: "DD.MM.YYYY"
     *                  currency: "EUR"
     *                  contractnumber: "0011"
     *                  contractamount: "2.468,00€"
     *                  paymentcycle: "Monatlich"
     *                  evidencetype: 0
     *                  status: "Aktiv"
     *                  canceldate: "DD.MM.YYYY"
     *                  contractamountvalue: "2468.00"
     *                  paymentcycleid: 80
     *                  labelpaysmp: "Monatlich ab DD.MM.JJJJ"
     *                  labelpaymnb: "Rate bei Fälligkeit 4.699,94 €"
     *                  translate:
     *                      {
     *                          CURRENTCONTRACT: "Mein aktueller Bausparvertrag",
     *                          PAYOUTCONTRACT: "Mein Auszahlungskonto",
     *                          CHARGECONTRACT: "Mein Beitragskonto",
     *                          PROPOSEDCONTRACT: "Vorgeschlagenes Vertragskonto",
     *                          AMOUNT: "Vertragssumme",
     *                          STATE: "Status",
     *                          DONE: "Abgeschlossen",
     *                          PAYOUTDATE1: "Auszahlungstermin",
     *                          PAYOUTDATE2: "voraussichtlicher Auszahlungstermin*",
     *                          PAYOUTANDCYCLE: "Auszahlungstermin & Beitragshöhe",
     *                          PAYOUTDATE3: "Geplanter Gesamtauszahlungstag:",
     *                          TOPAY: "Bereits gezahlte Beiträge:",
     *                          OPEN: "Offene Beiträge:",
     *                          PAID: "Bereits gezahlte Beiträge",
     *                          CANCEL: " ab zum (kündigung)",
     *                          DUE: "Fällig seit",
     *                          ALL: "insgesamt:",
     *                          PAY: "Zahlungsweise",
     *                          MONTHLY: "monatlich:",
     *                          QUARTER: "vierteljährlich:",
     *                          YEAR: "jährlich:",
     *                          DETAILS: "Details anzeigen",
     *                          ACTIVE: "Aktiv",
     *                          NO_PAYMENT: "Keine Beitragszahlungen",
     *                          NO_CONTRACT: "Keine Bausparverträge gefunden."
     *                      }
     *          ],
     *          "payoutSummaAmount":"12.465,00",
     *          "due":"4,28",
     *          "totaltopay":"58.501,98",
     *          "totalquarterpayment":"",
     *          "totalmonthlypayment":"4.699,94",
     *          "totalyearpayment":""
     *     }
     * </pre></code>
     * </p>
     *
     * <code>https://www.schwaebisch-hall.de/bin/bshweb/accountcontracts</code>
     */
    public static final String URL_CONTRACTS = URL_HOME + "/bin/bshweb/accountcontracts";

    /**
     * URL for the IBAN request.
     */
    public static final String URL_IBAN = URL_HOME
            + "/content/bshweb/startseite/mein-konto/_jcr_content/accountContract.bin.v-iban-request";

    /**
     * URL for the postbox content.
     */
    public static final String URL_POSTBOX = URL_HOME
            + "/content/bshweb/startseite/mein-konto.bin.postboxmessage";

    /**
     * URL for the postbox message count.
     */
    public static final String URL_MESSAGE_COUNT = URL_POSTBOX
            + "?command=messagecount";

    /**
     * URL for the postbox messages.
     */
    public static final String URL_MESSAGES = URL_POSTBOX
            + "?command=getmessages";

    /**
     * URL for the exemption data.
     */
    public static final String URL_EXEMPTION = URL_HOME + "/bin/bshweb/showexemptiondata";

    /**
     * URL for logging on and off.
     */
    public static final String URL_LOGIN_LOGOFF = URL_HOME
            + "/content/bshweb/startseite/meinkonto/login-mein-konto.bin.submitLoginAndLogout";

    /**
     * URL for getting the tracking id string.
     */
    public static final String URL_TRACKING_ID = URL_HOME
            + "/content/bshweb/startseite/meinkonto/login-mein-konto.bin.tracking";

    /**
     * Private constructor, no instances.
     */
    private SchwaebischHall() {
    }
    // CHECKSTYLE:ON
}
