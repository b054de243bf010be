/*
 * Fetches data from the building-society web portal as JSON and maps it onto the plugin's own
 * account, exemption, message and transaction types. Each network method takes a WebClient,
 * ideally one built by getWebClient and already holding the session cookies, and issues one
 * request. The response is parsed only when webResponseIsJson accepts it. A response whose status
 * is ERROR becomes a WebSiteException carrying the first server error text, and HtmlUnit or IO
 * failures are wrapped the same way. getNewMessages and markMessageAsRead work as a pair: the id
 * stored on each returned MahoeMessage is the one the mark-read request sends back.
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
import com.gargoylesoftware.htmlunit.WebResponse;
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
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ContentType;

public final class BshWebSiteUtils {

    /**
     * Fallback error text, used when the server reports status ERROR but sends an empty error
     * list; it is translated once, when the class loads.
     */
    private static final String UNKOWN_ERROR = I18N.tr("_unknownError");
    /**
     * One Jackson mapper is shared by every request; it is configured once and only used to read
     * response bodies into the response classes.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Form field names and the command value sent by markMessageAsRead in its POST body.
     */
    private static final String PARAM_ID = "id";
    private static final String PARAM_COMMAND = "command";
    private static final String COMMAND_READ = "readmessage";

    /**
     * Fetches the full contract list and returns the first entry whose vtn matches, so every call
     * costs one accountcontracts request. If the list does not come back as JSON it is empty, and
     * the lookup then fails with KONTO_NOT_FOUND rather than returning null.
     */
    public static Account getAccount(final WebClient webClient, final String vtn) throws WebSiteException {
        final List<Account> accounts = getAccounts(webClient);
        Account account = null;
        for (final Account acc : accounts) {
            // Called on the account's vtn, so the passed vtn may be null without failing here; it
            // then simply matches nothing.
            if (acc.getVtn().equals(vtn)) {
                account = acc;
                break;
            }
        }
        // No matching contract, or an empty list, ends in an exception, so callers never receive a
        // null account.
        if (account == null) {
            final String msg = I18N.tr("BshWebSiteUtils.contractNotExists", vtn);
            throw new WebSiteException(msg, WebSiteExceptionTypes.KONTO_NOT_FOUND);
        }
        return account;
    }

    /**
     * Requests the detail record of one contract. It returns null, not an exception, when the
     * response is not a status-200 JSON body, so callers must handle a missing result.
     */
    public static AccountDetailData getAccountDetails(final WebClient webClient, final String vtn) throws WebSiteException {
        AccountDetailData accountDetails = null;

        try {
            // The vtn is appended to the query as it is; a vtn of 123 yields the query vtn=123.
            final String url = "https://www.schwaebisch-hall.de/bin/bshweb/accountdetails?vtn=" + vtn;
            final Page responsePage = webClient.getPage(url);
            // Anything other than a status-200 JSON response skips parsing and leaves
            // accountDetails null; the reason is only written to the debug log.
            if (webResponseIsJson(responsePage.getWebResponse())) {
                final UnexpectedPage page = (UnexpectedPage) responsePage;
                Logger.debug("GetAccountDetails RWebResponseCode :" + page.getWebResponse().getStatusCode());
                // Reads the body as a string for logging; the stream is read again below for
                // parsing.
                Logger.debug(responsePage.getWebResponse().getContentAsString());

                final AccountDetailsResponse detailsResponse
                        = MAPPER.readValue(responsePage.getWebResponse().getContentAsStream(),
                                AccountDetailsResponse.class);
                // Same error handling as the other requests: every server error is logged, and the
                // first message becomes the exception text. With errors [A, B] the text is A; with
                // an empty list it is UNKOWN_ERROR.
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
        } catch (final FailingHttpStatusCodeException ex) {
            Logger.error(ex.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.accountDetailsRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, ex);
        } catch (final IOException ex) {
            Logger.error(ex.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.accountDetailsRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, ex);
        }
        return accountDetails;
    }

    /**
     * Lists all contracts of the logged-in session. A non-JSON answer yields an empty list, so "no
     * contracts" and "unreadable answer" look the same to the caller.
     */
    public static List<Account> getAccounts(final WebClient webClient) throws WebSiteException {
        List<Account> accounts = new ArrayList<>();

        try {
            final String url = "https://www.schwaebisch-hall.de/bin/bshweb/accountcontracts";
            final Page responsePage = webClient.getPage(url);
            if (webResponseIsJson(responsePage.getWebResponse())) {
                final UnexpectedPage page = (UnexpectedPage) responsePage;

                Logger.debug("GetAccounts WebResponseCode :" + page.getWebResponse().getStatusCode());
                Logger.debug(responsePage.getWebResponse().getContentAsString());

                final AccountListResponse accountResponse
                        = MAPPER.readValue(responsePage.getWebResponse().getContentAsStream(), AccountListResponse.class);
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
                // Replaces the empty default with whatever list the response holds.
                accounts = accountResponse.getAccounts();
            }
        } catch (final FailingHttpStatusCodeException ex) {
            Logger.error(ex.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.accountRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, ex);
        } catch (final IOException ex) {
            Logger.error(ex.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.accountRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, ex);
        }
        return accounts;
    }

    /**
     * Does no network work: the transaction list is built entirely by AccountDetailMapper from
     * detail data fetched earlier with getAccountDetails.
     */
    public static List<Umsatz> getBookedTransctions(final AccountDetailData accountDetailData) {
        List<Umsatz> umsaetze = null;
        final AccountDetailMapper mapper = new AccountDetailMapper(accountDetailData);
        umsaetze = mapper.getUmsatzList();
        return umsaetze;
    }

    /**
     * Looks up one exemption by core id, fetching the whole exemption list each time. Unlike
     * getAccount, it returns null when nothing matches.
     */
    public static Exemption getExemption(final WebClient webClient, final String coreId) throws WebSiteException {
        Exemption result = null;
        final List<Exemption> exemptions = getExemptions(webClient);

        for (final Exemption exemption : exemptions) {
            // The first exemption whose core id equals the argument wins; later duplicates are
            // ignored.
            if (coreId.equals(exemption.getCoreid())) {
                result = exemption;
                break;
            }
        }
        return result;
    }

    /**
     * Loads the exemption data shown for the session. The flow is the same as getAccounts: an
     * empty list on a non-JSON answer, an exception on status ERROR, and any request failure
     * reported with the account-request message text.
     */
    public static List<Exemption> getExemptions(final WebClient webClient) throws WebSiteException {
        List<Exemption> exemptions = new ArrayList<>();

        try {
            final String url = "https://www.schwaebisch-hall.de/bin/bshweb/showexemptiondata";
            final Page responsePage = webClient.getPage(url);
            if (webResponseIsJson(responsePage.getWebResponse())) {
                final UnexpectedPage page = (UnexpectedPage) responsePage;

                Logger.debug("GetAccounts WebResponseCode :" + page.getWebResponse().getStatusCode());
                Logger.debug(responsePage.getWebResponse().getContentAsString());

                final ExemptionsResponse exemptionResponse = MAPPER.readValue(responsePage.getWebResponse().getContentAsStream(),
                        ExemptionsResponse.class);
                if (exemptionResponse.getStatus() == Status.ERROR) {
                    final List<Error> errors = exemptionResponse.getErrors();
                    for (final Error error : errors) {
                        Logger.error(error.getMessage());
                    }
                    String errorText = UNKOWN_ERROR;
                    if (!errors.isEmpty()) {
                        errorText = errors.get(0).getMessage();
                    }
                    throw new WebSiteException(errorText, WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);
                }
                exemptions = exemptionResponse.getExemptions();
            }
        } catch (final FailingHttpStatusCodeException ex) {
            Logger.error(ex.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.accountRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, ex);
        } catch (final IOException ex) {
            Logger.error(ex.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.accountRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, ex);
        }
        return exemptions;
    }

    /**
     * Asks the postbox for the number of new messages. It returns 0 both when there are none and
     * when the answer is not JSON.
     */
    public static int getNewMessageCount(final WebClient webClient) throws WebSiteException {
        int msgCount = 0;

        try {
            final String url
                    = "https://www.schwaebisch-hall.de/content/bshweb/startseite/mein-konto.bin.postboxmessage?command=messagecount";
            final Page responsePage = webClient.getPage(url);
            if (webResponseIsJson(responsePage.getWebResponse())) {
                final UnexpectedPage page = (UnexpectedPage) responsePage;
                Logger.debug("GetNewMessageCount WebResponseCode :" + page.getWebResponse().getStatusCode());
                Logger.debug(responsePage.getWebResponse().getContentAsString());

                final MessageCountResponse countResponse
                        = MAPPER.readValue(responsePage.getWebResponse().getContentAsStream(),
                                MessageCountResponse.class);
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
                // The count is nested in a sub-object of the response, which is read here only
                // after the error check has passed.
                msgCount = countResponse.getMsgCount().getCount();
            }
        } catch (final FailingHttpStatusCodeException ex) {
            Logger.error(ex.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.getNewMeassagesRequestfailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, ex);
        } catch (final IOException ex) {
            Logger.error(ex.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.getNewMeassagesRequestfailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, ex);
        }
        return msgCount;
    }

    /**
     * Downloads the postbox messages and keeps only the unread ones, converted to MahoeMessage
     * with their ids set for markMessageAsRead. A non-JSON answer yields an empty list.
     */
    public static List<MahoeMessage> getNewMessages(final WebClient webClient) throws WebSiteException {
        List<MahoeMessage> messages = new ArrayList<>();

        try {
            final String url
                    = "https://www.schwaebisch-hall.de/content/bshweb/startseite/mein-konto.bin.postboxmessage?command=getmessages";
            final Page responsePage = webClient.getPage(url);
            if (webResponseIsJson(responsePage.getWebResponse())) {
                final UnexpectedPage page = (UnexpectedPage) responsePage;
                Logger.debug("GetNewMessages WebResponseCode :" + page.getWebResponse().getStatusCode());
                Logger.debug(responsePage.getWebResponse().getContentAsString());

                final MessagesResponse detailsResponse
                        = MAPPER.readValue(responsePage.getWebResponse().getContentAsStream(),
                                MessagesResponse.class);
                if (detailsResponse.getStatus() == Status.ERROR) {
                    // Logs every error first; the ternary below then picks the first message, or
                    // UNKOWN_ERROR for an empty list.
                    logErrors(detailsResponse);
                    final List<Error> errors = detailsResponse.getErrors();
                    final String errorText = errors.isEmpty() ? UNKOWN_ERROR : errors.get(0).getMessage();
                    throw new WebSiteException(errorText,
                            WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED);
                }
                // Filters and converts the messages into the list created above, which is
                // non-null, so the null guard in addNewMessages always passes here.
                addNewMessages(detailsResponse, messages);
            }
        } catch (final FailingHttpStatusCodeException ex) {
            Logger.error(ex.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.getMeassagesRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, ex);
        } catch (final IOException ex) {
            Logger.error(ex.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.getMeassagesRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, ex);
        }
        return messages;
    }

    /**
     * Sends a POST with the message id and the read command. It returns normally on success and
     * also when the answer is not JSON, so only an explicit status ERROR or a request failure is
     * reported.
     */
    public static void markMessageAsRead(final WebClient webClient, final MahoeMessage message)
            throws WebSiteException {
        try {
            final URL url
                    = new URL("https://www.schwaebisch-hall.de/content/bshweb/startseite/mein-konto.bin.postboxmessage");
            final WebRequest requestSetting = new WebRequest(url, HttpMethod.POST);
            // Replaces HtmlUnit's browser-like User-Agent for this one request only.
            requestSetting.setAdditionalHeader("User-Agent", "Jameica Plugin");
            final List<NameValuePair> urlParameters = new ArrayList<>();
            // The id must be the one set by addNewMessages from the server's message id; the
            // message and its id are not checked here.
            urlParameters.add(new NameValuePair(PARAM_ID, message.getId()));
            urlParameters.add(new NameValuePair(PARAM_COMMAND, COMMAND_READ));
            // For a POST, HtmlUnit sends these pairs form-encoded in the request body.
            requestSetting.setRequestParameters(urlParameters);
            final Page responsePage = webClient.getPage(requestSetting);

            if (webResponseIsJson(responsePage.getWebResponse())) {
                final UnexpectedPage page = (UnexpectedPage) responsePage;
                Logger.debug("GetNewMessages WebResponseCode :" + page.getWebResponse().getStatusCode());
                Logger.debug(responsePage.getWebResponse().getContentAsString());

                // The response body is parsed only so that the error status can be checked;
                // nothing else is taken from it.
                final MessageReadResponse readResponse
                        = MAPPER.readValue(responsePage.getWebResponse().getContentAsStream(),
                                MessageReadResponse.class);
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
        } catch (final FailingHttpStatusCodeException ex) {
            Logger.error(ex.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.markReadRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, ex);
        } catch (final IOException ex) {
            Logger.error(ex.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.markReadRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, ex);
        }
    }

    /**
     * Asks the portal for the IBAN of a contract, using its short number and bank code as query
     * parameters. It returns null when the answer is not JSON and throws on status ERROR or
     * request failure.
     */
    static String getIban(final WebClient webClient, final String bsnKurz, final String blz) throws WebSiteException {
        String iban = null;

        try {
            // Both values go into the query unchanged; for example, bsnKurz 42 and blz 100 give
            // the query bsn=42&blz=100.
            final String url = "https://www.schwaebisch-hall.de/content/bshweb/startseite/mein-konto/_jcr_content/accountContract.bin.v-iban-request?bsn="
                    + bsnKurz + "&blz=" + blz;
            final Page responsePage = webClient.getPage(url);
            if (webResponseIsJson(responsePage.getWebResponse())) {
                final UnexpectedPage page = (UnexpectedPage) responsePage;
                Logger.debug("GetIban WebResponseCode :" + page.getWebResponse().getStatusCode());
                Logger.debug(responsePage.getWebResponse().getContentAsString());

                final IbanResponse ibanResponse
                        = MAPPER.readValue(responsePage.getWebResponse().getContentAsStream(),
                                IbanResponse.class);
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
                iban = ibanResponse.getIban();
            }
        } catch (final FailingHttpStatusCodeException ex) {
            Logger.error(ex.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.ibanRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, ex);
        } catch (final IOException ex) {
            Logger.error(ex.getMessage());
            throw new WebSiteException(I18N.tr("BshWebSiteUtils.ibanRequestFailed"),
                    WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, ex);
        }
        return iban;
    }

    /**
     * Builds the client that the request methods expect. Cookies keep the login session across
     * calls, and HTTP errors come back as pages instead of exceptions, so webResponseIsJson
     * decides what gets parsed.
     */
    static WebClient getWebClient() {
        final WebClient webClient = new WebClient();
        final WebClientOptions options = webClient.getOptions();

        // false leaves certificate validation switched on.
        options.setUseInsecureSSL(false);
        options.setJavaScriptEnabled(true);
        // With this off, a 4xx or 5xx page is returned normally and then rejected by the
        // status-200 check in webResponseIsJson.
        options.setThrowExceptionOnFailingStatusCode(false);
        options.setCssEnabled(true);
        // Script errors on portal pages are ignored, so a broken script does not abort page
        // loading.
        options.setThrowExceptionOnScriptError(false);
        options.setRedirectEnabled(true);
        // Makes AJAX calls started from page scripts run synchronously, so the page is complete
        // when getPage returns.
        webClient.setAjaxController(new NicelyResynchronizingAjaxController());
        // Without cookies, each JSON request would lose the logged-in session that was set up with
        // this client.
        webClient.getCookieManager().setCookiesEnabled(true);

        // Proxy settings are applied by Utils.setProxyCfg for the given URL, before the client is
        // handed out.
        Utils.setProxyCfg(webClient, "https://bcee.snet.lu/ssogate/xlogin");

        return webClient;
    }

    /**
     * Decides whether a response may be parsed: the status must be 200 and the content type must
     * be exactly the JSON MIME type, compared without regard to case. For example, 200 with
     * "Application/JSON" passes, while 200 with "text/html" or 302 with JSON fails.
     */
    static boolean webResponseIsJson(final WebResponse webResponse) {
        boolean answerOK = false;

        if (webResponse.getStatusCode() == 200
                && ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(webResponse.getContentType())) {
            answerOK = true;
        } else {
            // Rejected responses are logged in full at debug level, which shows login redirects or
            // error pages that would otherwise vanish silently.
            Logger.debug("JSON-Check-Status: " + webResponse.getStatusCode());
            Logger.debug("JSON-Check-MimeType: " + webResponse.getContentType());
            Logger.debug("JSON-Check-Inhalt: " + webResponse.getContentAsString());
        }
        return answerOK;
    }
    
    /**
     * Appends an unread message as a MahoeMessage for every unread entry of the response and
     * leaves read entries out. A null target list makes the whole method do nothing.
     */
    private static void addNewMessages(
            final MessagesResponse detailsResponse,
            final List<MahoeMessage> messages) {
        if (messages != null) {
            final List<Message> msgs = detailsResponse.getMessages();
            
            for (final Message msg : msgs) {
                if (!msg.isRead())  {
                    // Server line breaks are dropped first and the HTML breaks turned into
                    // newlines afterwards. For example, "Hi\n<br />there" becomes "Hi<br />there"
                    // and then "Hi\nthere". Swapping the two steps would delete the converted
                    // breaks.
                    String text = msg.getText().replaceAll("\n", "");
                    text = text.replaceAll("<br />", "\n");
                    
                    // Entries of type "data" get the two translated attachment warnings prepended
                    // to their text.
                    if (msg.getType().equals("data")) {
                        // The extra capacity only sizes the buffer for the prepended warnings; the
                        // builder grows if the translations are longer.
                        final StringBuilder builder = new StringBuilder(text.length() + 106);
                        builder.append(I18N.tr("BshWebSiteUtils.attachmentWarning1")
                                + I18N.tr("BshWebSiteUtils.attachmentWarning2"))
                                .append(text);
                        text = builder.toString();
                    }
                    // The first constructor argument is a fixed code and the last is null for
                    // every message; the text and id are set afterwards.
                    final MahoeMessage message = new MahoeMessage("62220000", msg.getDate(), msg.getTitle(), null);
                    message.setMessage(text);
                    // Copying the server id here is what lets markMessageAsRead address this
                    // message later.
                    message.setId(msg.getId());
                    messages.add(message);
                }
            }
        }
    }

    /**
     * Logs every server error of a failed message download, one log entry each.
     */
    private static void logErrors(MessagesResponse detailsResponse) {
        final List<Error> errors = detailsResponse.getErrors();
        for (final Error error : errors) {
            Logger.error(error.getMessage());
        }
    }
    

    /**
     * Throwing here blocks instantiation through reflection as well, so the class stays a holder
     * of static methods only.
     */
    private BshWebSiteUtils() {
        throw new AssertionError("Instantiating utility class...");
    }
}
