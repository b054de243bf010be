/*
 * Reads the user's contracts, contract details, exemption data, IBAN and postbox messages from the
 * Bauspar website's JSON endpoints through an HtmlUnit WebClient, and can mark a postbox message
 * as read. Each fetch method requests one fixed URL and parses the body with the shared static
 * ObjectMapper only when the reply is JSON. An ERROR status becomes a WebSiteException carrying
 * the first server error text, and HTTP or IO failures are wrapped the same way. A reply that is
 * not JSON yields the method's default: an empty list, null or zero. getAccount and getExemption
 * filter the full lists fetched by their list counterparts, and getWebClient builds a client whose
 * options these checks rely on.
 */
package de.bravenor.mahoe.banks.bsh.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.HttpMethod;
import com.gargoylesoftware.htmlunit.NicelyResynchronizingAjaxController;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.UnexpectedPage;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebClientOptions;
import com.gargoylesoftware.htmlunit.WebRequest;
import com.gargoylesoftware.htmlunit.util.NameValuePair;

import de.bravenor.mahoe.banks.bsh.json.Account;
import de.bravenor.mahoe.banks.bsh.json.AccountDetailsResponse;
import de.bravenor.mahoe.banks.bsh.json.AccountListResponse;
import de.bravenor.mahoe.banks.bsh.json.Error;
import de.bravenor.mahoe.banks.bsh.json.Exemption;
import de.bravenor.mahoe.banks.bsh.json.ExemptionsResponse;
import de.bravenor.mahoe.banks.bsh.json.IbanResponse;
import de.bravenor.mahoe.banks.bsh.json.Message;
import de.bravenor.mahoe.banks.bsh.json.MessageCountResponse;
import de.bravenor.mahoe.banks.bsh.json.MessageReadResponse;
import de.bravenor.mahoe.banks.bsh.json.MessagesResponse;
import de.bravenor.mahoe.banks.bsh.json.Status;
import de.bravenor.mahoe.banks.bsh.json.accountdetails.AccountDetailData;
import de.bravenor.mahoe.banks.bsh.json.accountdetails.AccountDetailMapper;
import de.bravenor.mahoe.messages.MahoeMessage;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.utils.WebUtilsHtmlUnit;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class to retrieve or manipulate data from the Bauspar website.
 * 
 */
public final class BshWebSiteUtils {

    /**
     * Exception text used when the server reports ERROR but sends an empty error list, so a
     * WebSiteException always has some message.
     */
    private static final String UNKOWN_ERROR = I18N.tr("_unknownError");
    /**
     * Single static mapper shared by every parse in this class; it is never reconfigured after
     * creation.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Form parameter names and command value sent in the POST built by markMessageAsRead.
     */
    private static final String PARAM_ID = "id";
    private static final String PARAM_COMMAND = "command";
    private static final String COMMAND_READ = "readmessage";

    /** Utility class, do not instantiate. */
    private BshWebSiteUtils() {
        // Throwing here also stops instantiation through reflection, not only through ordinary
        // code.
        throw new AssertionError("Instantiating utility class...");
    }

    /**
     * Retrieves the data for the given contract.
     * 
     * @param webClient
     *            The HtmlUnit WebClient.
     * @param vtn
     *            The unique contract number (nummer).
     * @return The corresponding {@link Account} object.
     * @throws WebSiteException
     *             in case of an error.
     */
    public static Account getAccount(final WebClient webClient, final String vtn) throws WebSiteException {

        // Fetches the full contract list on every call; a non-JSON reply gives an empty list,
        // which leads to the not-found exception below.
        final List<Account> accounts = getAccounts(webClient);

        Account account = null;

        // Linear scan in which the first contract whose vtn equals the argument wins. The
        // comparison calls getVtn() on each listed account, not on the argument.
        for (final Account acc : accounts) {
            if (acc.getVtn().equals(vtn)) {
                account = acc;
                break;
            }
        }

        // Reached when the list is empty or no vtn matched; the requested number is passed into
        // the localized message.
        if (account == null) {
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.contractNotExists", vtn),
                    WebSiteExceptionTypes.ACCOUNT_NOT_FOUND);
        }

        return account;
    }

    /**
     * Retrieves account details for the given contract.
     * 
     * @param webClient
     *            The HtmlUnit WebClient.
     * @param vtn
     *            The unique contract number (vtn).
     * @return The corresponding {@link AccountDetailData} object containing booked and pending transactions.
     * @throws WebSiteException
     *             in case of an error.
     */
    public static AccountDetailData getAccountDetails(final WebClient webClient, final String vtn)
            throws WebSiteException {
        // Stays null when the reply is not JSON, so callers can receive null without an exception.
        AccountDetailData accountDetails = null;
        try {

            // URL erzeugen
            final String url = "https://www.schwaebisch-hall.de/content/bshweb/startseite/mein-konto/_jcr_content/accountContract.account_details.json?vtn="
                    + vtn;

            // The vtn is concatenated into the query string as given, without URL encoding.
            final Page responsePage = webClient.getPage(url);

            // Only a JSON content type is parsed. HTML, such as a page served after a session
            // ends, falls through to the null return.
            if (WebUtilsHtmlUnit.webResponseIsJson(responsePage.getWebResponse())) {
                // The cast requires the JSON reply to arrive as an UnexpectedPage. Any other page
                // type raises a ClassCastException, which the catch below does not handle.
                final UnexpectedPage page = (UnexpectedPage) responsePage;
                Logger.debug("GetAccountDetails RWebResponseCode :" + page.getWebResponse().getStatusCode());
                Logger.debug(responsePage.getWebResponse().getContentAsString());

                // Parsing failures surface as Jackson exceptions, which are IOExceptions and so
                // reach the catch clause.
                final AccountDetailsResponse detailsResponse = MAPPER.readValue(
                        responsePage.getWebResponse().getContentAsStream(), AccountDetailsResponse.class);

                // All server errors are logged, but only the first is used for the exception. For
                // example, errors [A, B] log A and B and throw with message A.
                if (detailsResponse.getStatus() == Status.ERROR) {
                    final List<Error> errors = detailsResponse.getErrors();
                    for (final Error error : errors) {
                        Logger.error(error.getMessage());
                    }
                    String errorText = UNKOWN_ERROR;
                    if (!errors.isEmpty()) {
                        errorText = errors.get(0).getMessage();
                    }
                    throw new WebSiteException(errorText, WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);
                }
                accountDetails = detailsResponse.getAccountDetails();
            }
            return accountDetails;
        } catch (final FailingHttpStatusCodeException | IOException e) {
            // HTTP status failures and IO or JSON parse errors become one localized
            // WebSiteException that keeps the original exception as its cause.
            Logger.error(e.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.accountDetailsRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
        }
    }

    /**
     * Retrieves a list of all user accounts from the Bauspar website.
     * 
     * @param webClient
     *            The HtmlUnit WebClient.
     * @return {@link List} of {@link Account}.
     * @throws WebSiteException
     *             in case of web or parsing errors.
     */
    public static List<Account> getAccounts(final WebClient webClient) throws WebSiteException {

        // Starts as an empty list, so a non-JSON reply returns no accounts rather than null.
        List<Account> accounts = new ArrayList<>();
        try {

            // Fixed endpoint that takes no parameters; the server decides which contracts belong
            // to the client's session.
            final Page responsePage = webClient.getPage("https://www.schwaebisch-hall.de/bin/bshweb/accountcontracts");

            if (WebUtilsHtmlUnit.webResponseIsJson(responsePage.getWebResponse())) {
                final UnexpectedPage page = (UnexpectedPage) responsePage;
                Logger.debug("GetAccounts WebResponseCode :" + page.getWebResponse().getStatusCode());
                Logger.debug(responsePage.getWebResponse().getContentAsString());

                final AccountListResponse accountResponse = MAPPER.readValue(responsePage.getWebResponse()
                        .getContentAsStream(), AccountListResponse.class);
                // Same error handling as getAccountDetails: log every error, then throw with the
                // first message or the unknown-error text.
                if (accountResponse.getStatus() == Status.ERROR) {
                    final List<Error> errors = accountResponse.getErrors();
                    for (final Error error : errors) {
                        Logger.error(error.getMessage());
                    }
                    String errorText = UNKOWN_ERROR;
                    if (!errors.isEmpty()) {
                        errorText = errors.get(0).getMessage();
                    }
                    throw new WebSiteException(errorText, WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);
                }
                // Replaces the empty default with the server's list as parsed.
                accounts = accountResponse.getAccounts();
            }
            return accounts;
        } catch (final FailingHttpStatusCodeException | IOException e) {
            Logger.error(e.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.accountRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
        }

    }

    /**
     * Returns all booked transactions of the account detail data.
     * 
     * @param accountDetailData
     *            Account detail data page.
     * @return List with {@link Umsatz} items.
     */
    public static List<Umsatz> getBookedTransctions(final AccountDetailData accountDetailData) {
        // Needs no web access: it maps detail data already fetched by getAccountDetails.
        List<Umsatz> umsaetze = null;
        final AccountDetailMapper mapper = new AccountDetailMapper(accountDetailData);
        // The conversion into Umsatz objects is done entirely by AccountDetailMapper, built over
        // the given data.
        umsaetze = mapper.getUmsatzList();
        return umsaetze;
    }

    /**
     * Returns a single {@link Exemption} for a given coreId.
     * 
     * @param webClient
     *            The HtmlUnit client
     * @param coreId
     *            The unique coreId (id of full banking number).
     * @return {@link Exemption} object
     * @throws WebSiteException
     *             in case of problems.
     */
    public static Exemption getExemption(final WebClient webClient, final String coreId) throws WebSiteException {

        // Remains null when no exemption matches, so the method returns null instead of throwing.
        Exemption result = null;

        // Fetches the full exemption list and then filters it; an ignored server error gives an
        // empty list and thus a null result.
        final List<Exemption> exemptions = getExemptions(webClient);
        for (final Exemption exemption : exemptions) {
            // The call is made on coreId, so an exemption with a null coreid simply does not
            // match.
            if (coreId.equals(exemption.getCoreid())) {
                result = exemption;
                break;
            }
        }
        return result;
    }

    /**
     * Returns exemptions data.
     * 
     * @param webClient
     *            The HtmlUnit client
     * @return List with {@link Exemption}.
     * @throws WebSiteException
     *             in case of problems.
     */
    public static List<Exemption> getExemptions(final WebClient webClient) throws WebSiteException {

        // Returned unchanged when the reply is not JSON or when handleExemptionError lets an error
        // pass.
        List<Exemption> exemptions = new ArrayList<>();
        try {

            final Page responsePage = webClient
                    .getPage("https://www.schwaebisch-hall.de/bin/bshweb/showexemptiondata");

            if (WebUtilsHtmlUnit.webResponseIsJson(responsePage.getWebResponse())) {
                final UnexpectedPage page = (UnexpectedPage) responsePage;
                Logger.debug("GetAccounts WebResponseCode :" + page.getWebResponse().getStatusCode());
                Logger.debug(responsePage.getWebResponse().getContentAsString());

                final ExemptionsResponse exemptionResponse = MAPPER.readValue(responsePage.getWebResponse()
                        .getContentAsStream(), ExemptionsResponse.class);
                // Unlike the other fetchers, an ERROR status is delegated to handleExemptionError,
                // which may return normally instead of throwing.
                if (exemptionResponse.getStatus() == Status.ERROR) {
                    handleExemptionError(exemptionResponse);
                } else {
                    exemptions = exemptionResponse.getExemptions();
                }
            }
            return exemptions;
        } catch (final FailingHttpStatusCodeException | IOException e) {
            Logger.error(e.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.accountRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
        }
    }

    /**
     * Returns count of new messages within the postbox.
     * 
     * @param webClient
     *            The HtmlUnit client
     * @return count of new messages
     * @throws WebSiteException
     *             in case of problems.
     */
    public static int getNewMessageCount(final WebClient webClient) throws WebSiteException {
        // Returned as zero when the reply is not JSON.
        int msgCount = 0;

        try {
            // URL erzeugen
            final String url = "https://www.schwaebisch-hall.de/content/bshweb/startseite/mein-konto.bin.postboxmessage?command=messagecount";

            // GET with the command passed in the query string, answered by the postbox endpoint.
            final Page responsePage = webClient
                    .getPage("https://www.schwaebisch-hall.de/content/bshweb/startseite/mein-konto.bin.postboxmessage?command=messagecount");

            if (WebUtilsHtmlUnit.webResponseIsJson(responsePage.getWebResponse())) {
                final UnexpectedPage page = (UnexpectedPage) responsePage;
                Logger.debug("GetNewMessageCount WebResponseCode :" + page.getWebResponse().getStatusCode());
                Logger.debug(responsePage.getWebResponse().getContentAsString());

                final MessageCountResponse countResponse = MAPPER.readValue(responsePage.getWebResponse()
                        .getContentAsStream(), MessageCountResponse.class);

                if (countResponse.getStatus() == Status.ERROR) {
                    final List<Error> errors = countResponse.getErrors();
                    for (final Error error : errors) {
                        Logger.error(error.getMessage());
                    }
                    String errorText = UNKOWN_ERROR;
                    if (!errors.isEmpty()) {
                        errorText = errors.get(0).getMessage();
                    }
                    throw new WebSiteException(errorText, WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);
                }
                // The count is read from the nested msgCount object of the parsed reply.
                msgCount = countResponse.getMsgCount().getCount();
            }
            return msgCount;
        } catch (final FailingHttpStatusCodeException | IOException e) {
            Logger.error(e.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.getNewMeassagesRequestfailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
        }
    }

    /**
     * Get new messages from postbox.
     * 
     * @param webClient
     *            The HtmlUnit client
     * @return The {@link List} of {@link MahoeMessage} objects.
     * @throws WebSiteException
     *             in case of problems.
     */
    public static List<MahoeMessage> getNewMessages(final WebClient webClient) throws WebSiteException {
        // Collects only unread messages; it stays empty when the reply is not JSON or has no
        // unread entries.
        final List<MahoeMessage> messages = new ArrayList<>();

        try {
            // URL erzeugen
            final String url = "https://www.schwaebisch-hall.de/content/bshweb/startseite/mein-konto.bin.postboxmessage?command=getmessages";

            final Page responsePage = webClient
                    .getPage("https://www.schwaebisch-hall.de/content/bshweb/startseite/mein-konto.bin.postboxmessage?command=getmessages");

            if (WebUtilsHtmlUnit.webResponseIsJson(responsePage.getWebResponse())) {
                final UnexpectedPage page = (UnexpectedPage) responsePage;

                Logger.debug("GetNewMessages WebResponseCode :" + page.getWebResponse().getStatusCode());

                Logger.debug(responsePage.getWebResponse().getContentAsString());

                final MessagesResponse detailsResponse = MAPPER.readValue(responsePage.getWebResponse()
                        .getContentAsStream(), MessagesResponse.class);

                // Logs all errors through logErrors, then throws with the first message or the
                // unknown-error text when the list is empty.
                if (detailsResponse.getStatus() == Status.ERROR) {
                    logErrors(detailsResponse);
                    final List<Error> errors = detailsResponse.getErrors();
                    throw new WebSiteException(errors.isEmpty() ? UNKOWN_ERROR : errors.get(0).getMessage(),
                            WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);
                }
                // Filtering and text conversion happen in addNewMessages, which appends into the
                // list returned below.
                addNewMessages(detailsResponse, messages);
            }

            return messages;
        } catch (final FailingHttpStatusCodeException | IOException e) {
            Logger.error(e.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.getMeassagesRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
        }
    }

    /**
     * Marks the message as read.
     * 
     * @param webClient
     *            The HtmlUnit client
     * @param message
     *            The message to mark
     * @throws WebSiteException
     *             in case of problems.
     */
    public static void markMessageAsRead(final WebClient webClient, final MahoeMessage message)
            throws WebSiteException {

        try {

            // Same postbox endpoint as the read requests, but without a query string, because the
            // command travels in the POST body.
            final URL url = new URL("https://www.schwaebisch-hall.de/content/bshweb/startseite/mein-konto.bin.postboxmessage");

            // A POST request whose parameters are sent form-encoded; the User-Agent header is set
            // only on this request.
            final WebRequest requestSetting = new WebRequest(url, HttpMethod.POST);
            requestSetting.setAdditionalHeader("User-Agent", "Jameica Plugin");
            final List<NameValuePair> urlParameters = new ArrayList<>();
            // The message id must be the one stored from the server by addNewMessages, so only
            // messages obtained from getNewMessages can be marked.
            urlParameters.add(new NameValuePair(PARAM_ID, message.getId()));
            urlParameters.add(new NameValuePair(PARAM_COMMAND, COMMAND_READ));
            requestSetting.setRequestParameters(urlParameters);

            // With a client from getWebClient, an error status does not throw here, hence the
            // explicit status check that follows.
            final Page responsePage = webClient.getPage(requestSetting);

            // An HTTP error status raises an exception even though the client does not throw on it.
            if (responsePage.getWebResponse().getStatusCode() >= 400) {
                throw new FailingHttpStatusCodeException(responsePage.getWebResponse());
            }

            // A non-error reply that is not JSON is treated as success; only a JSON ERROR status or
            // an HTTP or IO failure raises an exception.
            if (WebUtilsHtmlUnit.webResponseIsJson(responsePage.getWebResponse())) {
                final UnexpectedPage page = (UnexpectedPage) responsePage;
                Logger.debug("GetNewMessages WebResponseCode :" + page.getWebResponse().getStatusCode());
                Logger.debug(responsePage.getWebResponse().getContentAsString());
                final MessageReadResponse readResponse = MAPPER.readValue(responsePage.getWebResponse()
                        .getContentAsStream(), MessageReadResponse.class);
                if (readResponse.getStatus() == Status.ERROR) {
                    final List<Error> errors = readResponse.getErrors();
                    for (final Error error : errors) {
                        Logger.error(error.getMessage());
                    }
                    String errorText = UNKOWN_ERROR;
                    if (!errors.isEmpty()) {
                        errorText = errors.get(0).getMessage();
                    }
                    throw new WebSiteException(errorText, WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);
                }
            }
        } catch (final FailingHttpStatusCodeException | IOException e) {
            Logger.error(e.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.markReadRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
        }
    }

    /**
     * Get IBAN for the contract.
     * 
     * @param webClient
     *            The HtmlUnit WebClient.
     * @param bsnKurz
     *            The BSN number.
     * @param blz
     *            The bank code
     * @return The {@link String} representation of the IBAN.
     * @throws WebSiteException
     *             in case of an error.
     */
    static String getIban(final WebClient webClient, final String bsnKurz, final String blz) throws WebSiteException {

        // Remains null when the reply is not JSON.
        String iban = null;
        try {

            // URL erzeugen
            final String url = "https://www.schwaebisch-hall.de/content/bshweb/startseite/mein-konto/_jcr_content/accountContract.bin.v-iban-request?bsn="
                    + bsnKurz + "&blz=" + blz;

            // bsnKurz and blz are concatenated into the query string as given, without URL
            // encoding.
            final Page responsePage = webClient.getPage(url);

            if (WebUtilsHtmlUnit.webResponseIsJson(responsePage.getWebResponse())) {
                final UnexpectedPage page = (UnexpectedPage) responsePage;
                Logger.debug("GetIban WebResponseCode :" + page.getWebResponse().getStatusCode());
                Logger.debug(responsePage.getWebResponse().getContentAsString());

                final IbanResponse ibanResponse = MAPPER.readValue(
                        responsePage.getWebResponse().getContentAsStream(), IbanResponse.class);

                if (ibanResponse.getStatus() == Status.ERROR) {
                    final List<Error> errors = ibanResponse.getErrors();
                    for (final Error error : errors) {
                        Logger.error(error.getMessage());
                    }
                    String errorText = UNKOWN_ERROR;
                    if (!errors.isEmpty()) {
                        errorText = errors.get(0).getMessage();
                    }
                    throw new WebSiteException(errorText, WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);
                }
                // The parsed IBAN string is returned as the server sent it.
                iban = ibanResponse.getIban();
            }
            return iban;
        } catch (final FailingHttpStatusCodeException | IOException e) {
            Logger.error(e.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.ibanRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
        }
    }

    /**
     * Gets a pre-configured WebClient instance.
     * 
     * @return The HtmlUnit WebClient instance.
     */
    static WebClient getWebClient() {

        // Every fetch method expects a client built this way, because failing status codes do not
        // throw and callers check content type and JSON status instead.
        final WebClient webClient = new WebClient();
        final WebClientOptions options = webClient.getOptions();
        // False keeps certificate validation on, so HTTPS connections to the site are verified.
        options.setUseInsecureSSL(false);
        options.setJavaScriptEnabled(true);
        // HTTP error statuses return a page instead of throwing; only markMessageAsRead checks the
        // status code explicitly.
        options.setThrowExceptionOnFailingStatusCode(false);
        options.setCssEnabled(true);
        // Script errors on site pages are ignored so that navigation continues.
        options.setThrowExceptionOnScriptError(false);
        options.setRedirectEnabled(true);
        // This controller runs AJAX calls started from the main thread synchronously, so page
        // content is complete when getPage returns.
        webClient.setAjaxController(new NicelyResynchronizingAjaxController());
        // Cookies stay enabled so that session cookies set by earlier responses are sent with
        // later requests on this client.
        webClient.getCookieManager().setCookiesEnabled(true);

        // Passes the client and the site's base URL to Utils.setProxyCfg before the client is
        // returned.
        Utils.setProxyCfg(webClient, "https://www.schwaebisch-hall.de");

        return webClient;
    }

    /**
     * Parses the detailsResponse. Adds all unread messages to the List of {@link MahoeMessage} instances.
     * 
     * @param detailsResponse
     *            The details reponse in JSON notation.
     * @param messages
     *            The message list.
     */
    private static void addNewMessages(final MessagesResponse detailsResponse, final List<MahoeMessage> messages) {
        // With a null target list, the method returns without reading the response.
        if (messages != null) {
            final List<Message> msgs = detailsResponse.getMessages();

            for (final Message msg : msgs) {
                // Only an explicit false counts as unread; a null read flag causes the message to
                // be skipped.
                if (Boolean.FALSE.equals(msg.isRead())) {
                    // Strings der Message säubern
                    String text = msg.getText().replace("\n", "");
                    text = text.replace("<br />", "\n");
                    // Messages of type "data" get the two localized attachment warnings placed
                    // before the text; the builder's initial size is only a capacity hint.
                    if (msg.getType().equals("data")) {
                        // Text mit Warnung voranstellen
                        final StringBuilder builder = new StringBuilder(text.length() + 106);
                        builder.append(
                                I18N.tr("BshWebSiteUtils.attachmentWarning1")
                                        + I18N.tr("BshWebSiteUtils.attachmentWarning2")).append(text);
                        text = builder.toString();
                    }

                    // The first constructor argument is a fixed string, and the final argument is
                    // null; the converted text is set separately below.
                    final MahoeMessage message = new MahoeMessage("62220000", msg.getDate(),
                            msg.getTitle(), null);
                    message.setMessage(text);
                    // The server id is kept so that markMessageAsRead can send it back later.
                    message.setId(msg.getId());
                    messages.add(message);
                }
            }
        }
    }

    /**
     * Handles freistellungsdata errors.
     * 
     * @param exemptionResponse
     *            The freistellungsreponse object.
     * @throws WebSiteException
     *             in case of an error.
     */
    private static void handleExemptionError(final ExemptionsResponse exemptionResponse) throws WebSiteException {
        // Every error is logged with a localized prefix before deciding whether to throw.
        final List<Error> errors = exemptionResponse.getErrors();
        for (final Error error : errors) {
            Logger.error(I18N.tr("BshWebSiteUtils.exemptionsError") + error.getMessage());
        }
        // An empty error list always throws with the unknown-error text.
        if (errors.isEmpty()) {
            throw new WebSiteException(UNKOWN_ERROR, WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);
        }
        final String errorText = errors.get(0).getMessage();
        // Only the first error decides. A non-empty text that does not start with
        // "Freistellungsauftr" throws; a null, empty or prefixed text is logged at info level, and
        // getExemptions then returns its empty list.
        if (!StringUtils.isAllEmpty(errorText) && !errorText.startsWith("Freistellungsauftr")) {
            throw new WebSiteException(errorText, WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);
        } else {
            // Es kann noch keine Freistellung für Verheiratete erfolgt sein
            // Dann einfach ignorieren
            Logger.info(I18N.tr("BshWebSiteUtils.exemptionsErrorMarried"));
        }
    }

    /**
     * Logs the errors during retrieval of messages.
     * 
     * @param detailsResponse
     *            The response of messages request.
     */
    private static void logErrors(final MessagesResponse detailsResponse) {
        // Logs every server error message; throwing is left to the caller.
        final List<Error> errors = detailsResponse.getErrors();
        for (final Error error : errors) {
            Logger.error(error.getMessage());
        }
    }

}
