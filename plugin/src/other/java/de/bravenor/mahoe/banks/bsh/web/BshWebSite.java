/*
 * Runs a session against the bank's JSON web portal for one customer number. It logs in and out
 * with form posts, checks whether the session is still valid, and reads contracts, account
 * details, exemption data and booked transactions through BshWebSiteUtils. A single static
 * instance is reused while the customer number stays the same; getInstance rebinds it to a new
 * Konto or replaces it, logging off first if another customer is still logged in. A contract key
 * (VTN) must be known before details are read, and checkVTN finds it by matching the Konto's
 * account and sub-account numbers against the portal's account list. Transfers, pre-booked
 * transactions and statement PDFs are not offered.
 */
package de.bravenor.mahoe.banks.bsh.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.HttpMethod;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebRequest;
import com.gargoylesoftware.htmlunit.util.NameValuePair;

import de.bravenor.mahoe.banks.bsh.json.Account;
import de.bravenor.mahoe.banks.bsh.json.BshResponse;
import de.bravenor.mahoe.banks.bsh.json.Error;
import de.bravenor.mahoe.banks.bsh.json.Exemption;
import de.bravenor.mahoe.banks.bsh.json.LoginResponse;
import de.bravenor.mahoe.banks.bsh.json.LogoffResponse;
import de.bravenor.mahoe.banks.bsh.json.Status;
import de.bravenor.mahoe.banks.bsh.json.accountdetails.AccountDetailData;
import de.bravenor.mahoe.banks.bsh.json.accountdetails.Contract;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.PasswdCache;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.AbstractWebSite;
import de.bravenor.mahoe.web.MahoeKontoauszugPDF;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.system.Application;
import de.willuhn.jameica.system.OperationCanceledException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class BshWebSite extends AbstractWebSite<BshWebAccountInformation, BshBankMessages> {
    /**
     * Suffix written after each euro amount in the account comment text.
     */
    private static final String EUR_LF = " EUR\n";
    public static final String CUSTOM_USER_AGENT = "Jameica Plugin";
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String PARAM_KD_NUMER = "username";
    public static final String PARAM_PASSWORD = "password";
    private static final String PARAM_LOGOFF = "logout";
    /**
     * Shared Jackson mapper that parses the login and logoff JSON replies.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Text in a portal JSON reply that marks an expired session; isStillLoggedIn treats its
     * presence as logged out.
     */
    private static final CharSequence SESSION_TIMEOUT = "Session has a timeout";

    @SuppressWarnings("unused")
    private static final int SPAR_PHASE = 1;
    @SuppressWarnings("unused")
    private static final int DAHRLEHN_PHASE = 1;

    /** um eine Instanz für ein Feld zu haben. */
    private static BshWebSite webSite;

    /**
     * Customer number used for login; getInstance compares it to decide whether the cached
     * instance can be reused.
     */
    private final String kdNummer;

    /**
     * Set by getAccountInformation or loaded lazily by getBookedTransactions; null until one of
     * them has run.
     */
    private AccountDetailData accountDetails;


    /**
     * Reads the customer number and VTN from the Konto first; a RemoteException here aborts with
     * ApplicationException before the cached instance is touched.
     */
    public static BshWebSite getInstance(final Konto konto) throws WebSiteException, ApplicationException {
        String kdNummer = null;
        String vtn = null;

        try {
            kdNummer = konto.getKundennummer();
            vtn = konto.getMeta("Vertragsnummer (VTN)", null);
        } catch (RemoteException e) {
            final String msg = I18N.tr("BceeWebSite.loginMissing");
            Logger.error(msg, e);
            throw new ApplicationException(msg, e);
        }

        if (webSite == null) {
            webSite = new BshWebSite(konto, kdNummer, vtn);
        } else {
            // Same customer: the session is kept, and only the last transaction date, VTN and
            // Konto are updated.
            if (webSite.kdNummer.equals(kdNummer)) {
                // getStartdate returns null here, so that null is what gets passed as the fallback
                // date.
                final Date lastTransacDate = Utils.getLastUmsatzDate(konto, webSite.getStartdate());
                webSite.accountInfo.setLastTransactionDate(lastTransacDate);
                webSite.accountInfo.setVtn(vtn);
                webSite.accountInfo.setKonto(konto);
            } else {
                // Different customer: the old session is closed only while still valid, then a new
                // instance with its own WebClient replaces it.
                if (webSite.isStillLoggedIn()) {
                    Logger.debug(I18N.tr("BshWebSite.logoffDueToDifferentUser"));
                    webSite.logoff();
                }
                webSite = new BshWebSite(konto, kdNummer, vtn);
            }
        }
        return webSite;
    }


    /**
     * Variant for callers that only know the customer number; on an equal number the instance is
     * reused and keeps its previous Konto and VTN.
     */
    public static BshWebSite getInstance(final String kdNummer) throws WebSiteException, ApplicationException {
        if (webSite == null || !webSite.kdNummer.equals(kdNummer)) {
            webSite = new BshWebSite(null, kdNummer, null);
        }
        return webSite;
    }


    /**
     * Private, so instances come only from getInstance; each one gets a new WebClient from
     * BshWebSiteUtils.
     */
    private BshWebSite(final Konto konto, final String kdNummer, final String vtn) throws WebSiteException {
        super(konto);
        this.kdNummer = kdNummer;
        this.webClient = BshWebSiteUtils.getWebClient();
        this.accountInfo.setVtn(vtn);
        // showPassword defaults to false; a missing meta value falls back to "NEIN", and a
        // RemoteException is only logged.
        boolean showPw = false;
        // ohne Konto (Aufruf nur mit Kundennummer) gibt es keine Meta-Daten
        if (konto != null) {
            try {
                showPw = Utils.getBooleanFromYesNoString(konto.getMeta("Passwort anzeigen", "NEIN"));
            } catch (RemoteException e) {
                Logger.info(I18N.tr("BshWebSite.shoePwMetaDataNotSet0"));
            }
        }
        this.accountInfo.setShowPassword(showPw);

    }


    /**
     * Only logs a message; no transfer is sent and no exception is raised.
     */
    @Override
    public void createSepaTransfer(final AuslandsUeberweisung ueb) throws WebSiteException, ApplicationException {
        // Funktion wird nicht unterstützt
        Logger.info(I18N.tr("BshWebSite.transferNotSupported"));
    }


    @Override
    public BshWebAccountInformation getAccountInformation() throws WebSiteException, ApplicationException {
        // A VTN must exist before any detail request; checkVTN throws ApplicationException if none
        // can be found.
        checkVTN();
        Account account = BshWebSiteUtils.getAccount(this.webClient, this.accountInfo.getVtn());
        this.accountInfo.setBsn(account.getBsn());
        this.accountInfo.setType(account.getType());
        this.accountInfo.setContractLetter(account.getContractLetter());
        this.accountInfo.setContractNumber(account.getContractNumber());

        this.accountDetails = BshWebSiteUtils.getAccountDetails(this.webClient, this.accountInfo.getVtn());
        // The exemption key is core id followed by contract letter, e.g. core id "4711" and letter
        // "A" give "4711A".
        Exemption exemption = BshWebSiteUtils.getExemption(webClient, account.getCoreId() + account.getContractLetter());

        // Stays empty when the portal returns no exemption, so the comment then has no exemption
        // lines.
        String exemptionStr = "";
        if (exemption != null) {
            final StringBuilder exemptionBuilder = new StringBuilder();
            exemptionBuilder.append(I18N.tr("BshWebSite.exemption")).append(exemption.getTariffamount())
                    .append(I18N.tr("BshWebSite.suggestedExemption")).append(exemption.getSuggestedamount())
                    .append(" EUR)\n").append(I18N.tr("BshWebSite.abticipatedInteresetAmount"))
                    .append(exemption.getAnticipatedamount()).append(EUR_LF);
            exemptionStr = exemptionBuilder.toString();
        }

        // The BSN from the account details replaces the one set from the account list a few lines
        // above.
        this.accountInfo.setBsn(this.accountDetails.getCoreData().getBsn());
        this.accountInfo.setSaldo(this.accountDetails.getContract().getCurrentbalance());

        final Contract contractInfo = this.accountDetails.getContract();
        String comment = "";
        // Contract phase selects the comment text: for SPAR_PHASE it lists tariff, sum, interest
        // rate, rating number, subsidy data, exemption and assignment goal; for any other phase
        // the comment stays empty.
        if (this.accountDetails.getContractphase().intValue() == BshWebSite.SPAR_PHASE) {
            comment = I18N.tr("BshWebSite.commetTarif") + contractInfo.getTarif() + "\n"
                    + I18N.tr("BshWebSite.commentSum") + contractInfo.getSaveSum() + EUR_LF
                    + I18N.tr("BshWebSite.commentSavingInterest") + contractInfo.getSavingInterestRate() + " %\n"
                    + I18N.tr("BshWebSite.commentRatingNumber") + contractInfo.getRatingNumber() + "\n"
                    + I18N.tr("BshWebSite.commentSubityCharge")
                    + this.accountDetails.getCoreData().getSubsidycharge()
                    + EUR_LF
                    + I18N.tr("BshWebSite.commentSubitySum") + this.accountDetails.getSubsidy().getSum()
                    + EUR_LF
                    + exemptionStr
                    + I18N.tr("BshWebSite.commentAssignmentGoal")
                    + this.accountDetails.getAssignmentgoal().getText() + "\n";
        } else if (this.accountDetails.getContractphase().intValue() == BshWebSite.SPAR_PHASE) {
            comment = I18N.tr("BshWebSite.commetTarif") + contractInfo.getTarif() + "\n"
                    + I18N.tr("BshWebSite.commentSum") + contractInfo.getSaveSum() + EUR_LF
                    + I18N.tr("BshWebSite.commentSavingInterest") + contractInfo.getSavingInterestRate() + " %\n"
                    + I18N.tr("BshWebSite.commentGrantEnd") + contractInfo.getGrantend();
        }
        // Comment, saldo and the bank-specific fields all end up on the shared accountInfo, which
        // is returned itself.
        this.accountInfo.setComment(comment);
        return this.accountInfo;
    }


    /**
     * Liefert die Liste der Konten. Da diese Methode public ist muss vorher
     * sicher gestellt werden das eine aktive Verbindung existiert. Loggt sich
     * ein wenn noch nicht eingeloggt.
     * 
     * @return Liste der KtoAccounts
     * @throws OperationCanceledException
     *             entweder baw Passwort nicht gefunden oder User hat
     *             abgebrochen
     */
    public List<Account> getAccounts() throws OperationCanceledException, WebSiteException {
        // Logs in on demand with the cached password for this customer; a LOGIN_FAILED error
        // revokes that cache entry, while other errors leave it.
        if (!isStillLoggedIn()) {
            char[] password = PasswdCache.getPassword("Schwäbisch Hall", kdNummer, true);
            try {
                webSite.login(password);
            } catch (WebSiteException e) {
                if (e.getType().equals(WebSiteExceptionTypes.LOGIN_FAILED)) {
                    PasswdCache.revoke("Schwäbisch Hall", kdNummer);
                }
                throw e;
            }
            // Overwrites the password characters with spaces once login has succeeded.
            Arrays.fill(password, ' ');
        }
        return BshWebSiteUtils.getAccounts(this.webClient);
    }

    /**
     * Kontoauszüge werden von diesem Institut nicht unterstützt.
     * @throws WebSiteException
     *             immer, da der Download von PDFs nicht möglich ist
     */
    @Override
    public List<MahoeKontoauszugPDF> getAccountSheets(BshWebAccountInformation accountInfo) throws WebSiteException {
        throw new WebSiteException(I18N.tr("AbstractWebSite.pdfDownloadNotSupported"), WebSiteExceptionTypes.OPERATION_NOT_SUPPORTED);
    }


    @Override
    public List<Umsatz> getBookedTransactions() throws WebSiteException, ApplicationException {
        // Reuses details loaded by getAccountInformation; otherwise resolves the VTN and fetches
        // them once, caching them for later calls.
        if (this.accountDetails == null) {
            checkVTN();
            this.accountDetails = BshWebSiteUtils.getAccountDetails(this.webClient, this.accountInfo.getVtn());
        }
        return BshWebSiteUtils.getBookedTransctions(this.accountDetails);
    }


    /**
     * Uses the same on-demand login as getAccounts, then looks up the IBAN for bsnKurz and blz
     * through BshWebSiteUtils.
     */
    public String getIban(final String bsnKurz, final String blz) throws OperationCanceledException, WebSiteException {
        if (!isStillLoggedIn()) {
            char[] password = PasswdCache.getPassword("Schwäbisch Hall", kdNummer, true);
            try {
                webSite.login(password);
            } catch (WebSiteException e) {
                if (e.getType().equals(WebSiteExceptionTypes.LOGIN_FAILED)) {
                    PasswdCache.revoke("Schwäbisch Hall", kdNummer);
                }
                throw e;
            }
            Arrays.fill(password, ' ');
        }
        return BshWebSiteUtils.getIban(this.webClient, bsnKurz, blz);
    }


    @Override
    public List<Umsatz> getPreBookedTransactions() throws WebSiteException, ApplicationException {
        // kann nicht unterstützt werden
        return new ArrayList<>();
    }


    @Override
    public boolean isStillLoggedIn() throws WebSiteException {
        // A JSON reply without the timeout text counts as logged in; non-JSON replies and HTTP or
        // IO errors count as logged out, and errors are only logged.
        boolean isLoggedIn = false;
        try {
            Page responsePage = webClient.getPage("https://www.schwaebisch-hall.de/bin/bshweb/accountcontracts");
            if (BshWebSiteUtils.webResponseIsJson(responsePage.getWebResponse())) {

                Logger.debug("LoggedInTest: " + responsePage.getWebResponse().getContentAsString());

                if (!responsePage.getWebResponse().getContentAsString().contains(SESSION_TIMEOUT)) {
                    isLoggedIn = true;
                }

            }
        } catch (FailingHttpStatusCodeException | IOException e) {
            Logger.error(I18N.tr("BshWebSite.connectionCheckFailed"), e);
        }
        return isLoggedIn;
    }


    @Override
    public void login(final char[] password, final String... loginParams) throws WebSiteException {
        Logger.debug(I18N.tr("BshWebSite.startLogin", this.kdNummer));
        // This portal takes only customer number and password, so any extra login parameter is
        // rejected as LOGIN_ERROR.
        if (loginParams.length != 0) {
            throw new WebSiteException(I18N.tr("BshWebSite.loginParameterCountWrong"), WebSiteExceptionTypes.LOGIN_ERROR);
        }

        try {
            URL url = new URL("https://www.schwaebisch-hall.de/content/bshweb/startseite.bin.submitLoginAndLogout");
            WebRequest requestSetting = new WebRequest(url, HttpMethod.POST);
            requestSetting.setAdditionalHeader(HEADER_USER_AGENT, CUSTOM_USER_AGENT);

            // Customer number and password are sent as POST form parameters.
            List<NameValuePair> urlParameters = new ArrayList<>();
            urlParameters.add(new NameValuePair(PARAM_KD_NUMER, this.kdNummer));
            urlParameters.add(new NameValuePair(PARAM_PASSWORD, new String(password)));
            requestSetting.setRequestParameters(urlParameters);

            // Diagnostic aid that shows the credentials in a dialog, only when the Konto meta flag
            // was set.
            if (accountInfo.isShowPassword()) {
                showPasswd(password);
            }

            Page redirectPage = webClient.getPage(requestSetting);
            // The reply must be JSON, otherwise this is a LOGIN_ERROR; JSON with status ERROR
            // becomes LOGIN_FAILED with the first error message, or a generic text if the list is
            // empty.
            if (BshWebSiteUtils.webResponseIsJson(redirectPage.getWebResponse())) {
                BshResponse loginResponse = (BshResponse) MAPPER.readValue(redirectPage.getWebResponse().getContentAsStream(), LoginResponse.class);
                if (loginResponse.getStatus() == Status.ERROR) {
                    List<Error> errors = loginResponse.getErrors();
                    for (Error error : errors) {
                        Logger.error(error.getMessage());
                    }
                    String errorText = I18N.tr("_unknownError");
                    if (!loginResponse.getErrors().isEmpty()) {
                        errorText = loginResponse.getErrors().get(0).getMessage();
                    }
                    throw new WebSiteException(errorText, WebSiteExceptionTypes.LOGIN_FAILED);
                }
            } else {
                final String msg = I18N.tr("BshWebSite.loadLoginRequestFailed");
                Logger.error(msg);
                throw new WebSiteException(msg, WebSiteExceptionTypes.LOGIN_ERROR);
            }

            // With a Konto the VTN is resolved right after login, so later detail calls have their
            // key; the instance built from a customer number alone skips this.
            if (this.accountInfo.getKonto() != null) {
                checkVTN();
            }

        } catch (FailingHttpStatusCodeException | IOException | ApplicationException e) {
            Logger.error(e.getMessage());
            throw new WebSiteException(e.getMessage(), WebSiteExceptionTypes.LOGIN_ERROR, e);
        }
    }


    /**
     * Öffnet einen Dialog mit Passwort. Das sollte nur als Hilfe bei der
     * Diagnose genutzt werden! Wird nur angezeigt wenn im konto Meta "Passwort
     * anzeigen" auf ja steht.
     * 
     * @param password
     *            Passwort was eingetragen werden soll
     */
    private void showPasswd(final char[] password) {
        final StringBuilder txt = new StringBuilder(120);
        // The >< markers make blanks at either end visible, and the character count reveals
        // characters that do not show.
        txt.append("KD-Nummer: >").append(kdNummer).append("<\nPasswort: >").append(password)
                .append("<\n\nPasswort Anzahl Zeichen: ").append(password.length)
                .append("\n\n Jeweils nur die Zeichen zwischen ><\n");
        try {
            // A failure to show the dialog is only logged, so login carries on.
            Application.getCallback().notifyUser(txt.toString());
        } catch (Exception e) {
            Logger.error("Passwort Debug Dialog konnte nicht angezeigt weredn.", e);
        }
    }


    @Override
    public void logoff() throws WebSiteException {
        Logger.info("Schließe Bankverbindung.");
        try {
            URL url = new URL("https://www.schwaebisch-hall.de/content/bshweb/startseite.bin.submitLoginAndLogout");
            WebRequest requestSetting = new WebRequest(url, HttpMethod.POST);
            requestSetting.setAdditionalHeader(HEADER_USER_AGENT, CUSTOM_USER_AGENT);
            List<NameValuePair> urlParameters = new ArrayList<>();
            urlParameters.add(new NameValuePair(PARAM_LOGOFF, "1"));
            requestSetting.setRequestParameters(urlParameters);

            Page redirectPage = webClient.getPage(requestSetting);
            if (BshWebSiteUtils.webResponseIsJson(redirectPage.getWebResponse())) {

                BshResponse logoffResponse = (BshResponse) MAPPER.readValue(redirectPage.getWebResponse().getContentAsStream(), LogoffResponse.class);
                if (logoffResponse.getStatus() == Status.ERROR) {

                    List<Error> errors = logoffResponse.getErrors();
                    for (Error error : errors) {
                        Logger.error(error.getMessage());
                    }
                } else {
                    Logger.info(I18N.tr("BshWebSite.logoffSuccessful"));
                }

            } else {
                final String msg = I18N.tr("BshWebSite.loadLogoffRequestFailed");
                Logger.error(msg);
            }
        } catch (FailingHttpStatusCodeException | IOException e) {
            Logger.error(e.getMessage());
        }
    }


    @Override
    protected Calendar getStartdate() {
        return null;
    }


    @Override
    protected WebClient getWebClient() {
        return webClient;
    }


    /**
     * Acts only when no VTN is set. The prefix is the Konto's trimmed account number plus
     * sub-account, and the first portal account whose space-free BSN + '%' + type starts with it
     * supplies the VTN. For example, number "12345" with sub-account "%S" matches BSN "123 45" of
     * type "S". No match throws ApplicationException.
     */
    private void checkVTN() throws WebSiteException, ApplicationException {
        if (StringUtils.isEmpty(webSite.accountInfo.getVtn())) {
            final List<Account> accounts = BshWebSiteUtils.getAccounts(this.webClient);

            for (Account account : accounts) {
                Logger.debug(account.toString());
                try {
                    String accountNumberPrefix = this.accountInfo.getKonto().getKontonummer().trim()
                            + this.accountInfo.getKonto().getUnterkonto().trim();
                    String contract = account.getBsn().replaceAll(" ", "") + "%" + account.getType();
                    if (contract.startsWith(accountNumberPrefix)) {
                        this.accountInfo.setVtn(account.getVtn());
                        break;
                    }
                } catch (RemoteException e) {
                    Logger.error(e.getMessage());
                    throw new ApplicationException(I18N.tr("BshWebSite.readAccountInfoFailed"), e);
                }
            }
            if (StringUtils.isEmpty(this.accountInfo.getVtn())) {
                Logger.error(I18N.tr("BshWebSite.getVTNFailed"));
                throw new ApplicationException(I18N.tr("BshWebSite.getVTNFailed"));
            }
        }
    }


}
