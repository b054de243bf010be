/*
 * Drives the bank's customer web portal through one HtmlUnit client, held by a single static
 * instance bound to one customer number. getInstance creates, refreshes or replaces that instance.
 * login posts the credentials together with a tracking ID fetched just before, and isStillLoggedIn
 * probes a JSON endpoint to decide whether a new login is needed. Account data and transactions
 * are read through BshWebSiteUtils on the same logged-in client, keyed by the contract number
 * (VTN) that checkVTN resolves when it is empty. getAccountInformation stores the account details
 * in a field that getBookedTransactions reuses, so calling it first avoids a second request.
 */
package de.bravenor.mahoe.banks.bsh.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.gargoylesoftware.htmlunit.AlertHandler;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.HttpMethod;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebRequest;
import com.gargoylesoftware.htmlunit.WebWindowEvent;
import com.gargoylesoftware.htmlunit.WebWindowListener;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.util.NameValuePair;

import de.bravenor.mahoe.banks.bsh.json.Account;
import de.bravenor.mahoe.banks.bsh.json.BshResponse;
import de.bravenor.mahoe.banks.bsh.json.Exemption;
import de.bravenor.mahoe.banks.bsh.json.LoginResponse;
import de.bravenor.mahoe.banks.bsh.json.LogoffResponse;
import de.bravenor.mahoe.banks.bsh.json.Status;
import de.bravenor.mahoe.banks.bsh.json.accountdetails.AccountDetailData;
import de.bravenor.mahoe.banks.bsh.json.accountdetails.Contract;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.PasswdCache;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.utils.WebUtilsHtmlUnit;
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

public final class BshWebSite extends AbstractWebSite<WebClient, BshWebAccountInformation, BshBankMessages> {

	private static final String EUR_LF = " EUR\n";
	public static final String CUSTOM_USER_AGENT = "Jameica Plugin";
	public static final String HEADER_USER_AGENT = "User-Agent";
	public static final String PARAM_KD_NUMER = "username";
	public static final String PARAM_PASSWORD = "password";
	private static final String PARAM_LOGOFF = "logout";
	/**
	 * Shared Jackson mapper that reads the JSON bodies of the login and logoff replies.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * If this text appears in the JSON reply, isStillLoggedIn treats the session as ended.
	 */
	private static final CharSequence SESSION_TIMEOUT = "Session has a timeout";

	private static final int SPAR_PHASE = 1;
	private static final int DAHRLEHN_PHASE = 1;

	/**
	 * The one instance handed out by both getInstance methods. It is replaced whenever a different
	 * customer number asks for it.
	 */
	private static BshWebSite webSite;
	private final String kdNummer;

	/**
	 * Set by getAccountInformation, or on demand by getBookedTransactions. Once set, later calls
	 * on this instance reuse it without a new request.
	 */
	private AccountDetailData accountDetails;

	private WebWindowListener windowListener;

	/**
	 * Reads the customer number and the VTN meta value from the Jameica account; an RMI failure
	 * becomes ApplicationException. The same customer number keeps the current session and only
	 * refreshes the account, VTN and last transaction date. Any other number logs the old session
	 * off if it is still active, closes its client and builds a new instance.
	 */
	public static BshWebSite getInstance(final Konto konto) throws WebSiteException, ApplicationException {

		String kdNummer = null;
		String vtn = null;

		try {
			kdNummer = konto.getKundennummer();
			vtn = konto.getMeta("Vertragsnummer (VTN)", null);

		} catch (final RemoteException e) {
			final String msg = I18N.tr("BceeWebSite.loginMissing");
			Logger.error(msg, e);
			throw new ApplicationException(msg, e);
		}

		// erste Instanz erzeugen
		if (webSite == null) {
			webSite = new BshWebSite(konto, kdNummer, vtn);
		} else {
			if (webSite.kdNummer.equals(kdNummer)) {
				// bekannter Nutzer, aktualisiere Daten
				final Date lastTransacDate = Utils.getLastUmsatzDate(konto, webSite.getStartdate());
				webSite.accountInfo.setLastTransactionDate(lastTransacDate);
				webSite.accountInfo.setVtn(vtn);
				webSite.accountInfo.setKonto(konto);
			} else {
				// abmelden bei Benutzewechel
				if (webSite.isStillLoggedIn()) {
					Logger.debug(I18N.tr("BshWebSite.logoffDueToDifferentUser"));
					webSite.logoff();
				}
				// The old client is closed before it is replaced; the new instance gets a fresh
				// client in its constructor.
				webSite.getWebClient().close();
				webSite = new BshWebSite(konto, kdNummer, vtn);
			}
		}

		return webSite;
	}

	/**
	 * Rufe Bank Webseite auf, ohne das das Jameica Konto schon existiert. (Werden nur Konto Stammdaten benötigt, kann
	 * keine Vertragsnummer bestimmt werden, daher muss diese nicht gesetzt werden.
	 */
	public static BshWebSite getInstance(String kdNummer) throws WebSiteException, ApplicationException {

		// erste Instanz erzeugen
		if (webSite == null || !webSite.kdNummer.equals(kdNummer)) {
			// A different customer number logs off the held instance and closes its client before
			// replacing it.
			if (webSite != null) {
				if (webSite.isStillLoggedIn()) {
					Logger.debug(I18N.tr("BshWebSite.logoffDueToDifferentUser"));
					webSite.logoff();
				}
				webSite.getWebClient().close();
			}
			webSite = new BshWebSite(null, kdNummer, null);
		}

		return webSite;
	}

	private BshWebSite(final Konto konto, final String kdNummer, final String vtn) throws WebSiteException {
		super(konto);
		this.kdNummer = kdNummer;
		webClient = BshWebSiteUtils.getWebClient();
		accountInfo.setVtn(vtn);

		boolean showPw = false;
		try {
			if (konto != null) {
				// The "Passwort anzeigen" meta value defaults to "NEIN", so an account without
				// that entry, an unreadable entry or a null account leaves the password display
				// off.
				showPw = Utils.getBooleanFromYesNoString(konto.getMeta("Passwort anzeigen", "NEIN"));
			}
		} catch (final RemoteException e) {
			Logger.info(I18N.tr("BshWebSite.shoePwMetaDataNotSet0"));
		}
		accountInfo.setShowPassword(showPw);
	}

	// / überweisung nicht möglich!!!
	@Override
	public void createSepaTransfer(final AuslandsUeberweisung aUeberweisung) throws WebSiteException, ApplicationException {
		Logger.info(I18N.tr("AbstractWebSite.transferNotSupported"));
	}

	@Override
	public BshWebAccountInformation getAccountInformation() throws WebSiteException, ApplicationException {
		// The account lookup is keyed by the VTN, so it must be known first. checkVTN fills it
		// from the account list or throws.
		checkVTN();

		final Account account = BshWebSiteUtils.getAccount(webClient, accountInfo.getVtn());
		accountInfo.setBsn(account.getBsn());
		accountInfo.setType(account.getType());
		accountInfo.setContractLetter(account.getContractLetter());
		accountInfo.setContractNumber(account.getContractNumber());

		// accountDetails über EIN mal nehmen
		accountDetails = BshWebSiteUtils.getAccountDetails(webClient, accountInfo.getVtn());
		// The exemption is looked up by the core ID joined directly with the contract letter. A
		// null reply keeps the no-information text set below.
		final Exemption exemption = BshWebSiteUtils.getExemption(webClient, account.getCoreId() + account.getContractLetter());

		String exemptionStr = I18N.tr("BshWebSite.exemption") + I18N.tr("BshWebSite.noInformationAvailable");
		if (exemption != null) {
			final StringBuilder exemptionBuilder = new StringBuilder();
			exemptionBuilder.append(I18N.tr("BshWebSite.exemption"))
					.append(exemption.getTariffamount())
					.append(I18N.tr("BshWebSite.suggestedExemption"))
					.append(exemption.getSuggestedamount())
					.append(" EUR)\n")
					.append(I18N.tr("BshWebSite.abticipatedInteresetAmount"))
					.append(exemption.getAnticipatedamount())
					.append(EUR_LF);
			exemptionStr = exemptionBuilder.toString();
		}

		// The BSN taken from the account list above is overwritten by the one in the details' core
		// data, so the details value wins.
		accountInfo.setBsn(accountDetails.getCoreData().getBsn());
		accountInfo.setSaldo(accountDetails.getContract().getCurrentbalance());
		final Contract contractInfo = accountDetails.getContract();

		String comment = "";
		// Phase 1 builds the long comment with subsidy, exemption and assignment goal lines.
		// Otherwise the comment stays empty, as initialised above.
		if (accountDetails.getContractphase().intValue() == SPAR_PHASE) {
			comment = I18N.tr("BshWebSite.commetTarif") + contractInfo.getTarif() + "\n"
					+ I18N.tr("BshWebSite.commentSum") + contractInfo.getSaveSum() + EUR_LF
					+ I18N.tr("BshWebSite.commentSavingInterest") + contractInfo.getSavingInterestRate() + " %\n"
					+ I18N.tr("BshWebSite.commentRatingNumber") + contractInfo.getRatingNumber() + "\n"
					+ I18N.tr("BshWebSite.commentSubityCharge") + accountDetails.getCoreData().getSubsidycharge() + EUR_LF
					+ I18N.tr("BshWebSite.commentSubitySum") + accountDetails.getSubsidy().getSum() + EUR_LF
					+ exemptionStr
					+ I18N.tr("BshWebSite.commentAssignmentGoal") + accountDetails.getAssignmentgoal().getText() + "\n";
		} else if (accountDetails.getContractphase().intValue() == DAHRLEHN_PHASE) {
			comment = I18N.tr("BshWebSite.commetTarif") + contractInfo.getTarif() + "\n"
					+ I18N.tr("BshWebSite.commentSum") + contractInfo.getSaveSum() + EUR_LF
					+ I18N.tr("BshWebSite.commentSavingInterest") + contractInfo.getSavingInterestRate() + " %\n"
					+ I18N.tr("BshWebSite.commentGrantEnd") + contractInfo.getGrantend();
		}
		accountInfo.setComment(comment);

		return accountInfo;
	}

	/**
	 * Logs in first only if the session probe fails, taking the password from PasswdCache for this
	 * customer number. A LOGIN_FAILED error revokes the cached password so the next attempt asks
	 * again; other errors keep it. After a successful login the password array is blanked.
	 */
	public List<Account> getAccounts() throws OperationCanceledException, WebSiteException {
		// Zunächst muss einmal eine Verbindung zum Login Bereich gesetzt werden.
		if (isStillLoggedIn()) {
			// fertig
		} else {
			char[] password = PasswdCache.getPassword("Schw\u00e4bisch Hall", kdNummer, true);

			try {
				webSite.login(password);
			} catch (final WebSiteException e) {
				// falls falsches Passwort bei KD-Nr torzdem korrekt -> neu abfragen
				if (e.getType().equals(WebSiteExceptionTypes.LOGIN_FAILED)) {
					PasswdCache.revoke("Schw\u00e4bisch Hall", kdNummer);
				}
				throw e;
			}

			// versuch das Passwort jetzt zu überschreiben
			Arrays.fill(password, ' ');
		}

		return BshWebSiteUtils.getAccounts(webClient);
	}

	@Override
	public List<MahoeKontoauszugPDF> getAccountSheets(final BshWebAccountInformation accountInfo) throws WebSiteException {
		// Statement PDFs are not offered; callers always get OPERATION_NOT_SUPPORTED.
		throw new WebSiteException(I18N.tr("AbstractWebSite.pdfDownloadNotSupported"),
				WebSiteExceptionTypes.OPERATION_NOT_SUPPORTED);
	}

	@Override
	public List<Umsatz> getBookedTransactions() throws WebSiteException, ApplicationException {
		// verhindere das, zweimal die Umsätze eingelesen werden müssen
		if (accountDetails == null) {
			// This is needed only when getAccountInformation has not loaded the details already.
			checkVTN();
			accountDetails = BshWebSiteUtils.getAccountDetails(webClient, accountInfo.getVtn());
		}
		return BshWebSiteUtils.getBookedTransctions(accountDetails);
	}

	/**
	 * Uses the same login-on-demand and password-revocation steps as getAccounts, then asks the
	 * portal for the IBAN of the short BSN and bank code.
	 */
	public String getIban(final String bsnKurz, final String blz)
			throws OperationCanceledException, WebSiteException {
		// Zunächst muss einmal eine Verbindung zum Login Bereich gesetzt werden.
		if (isStillLoggedIn()) {
			// fertig
		} else {
			char[] password = PasswdCache.getPassword("Schw\u00e4bisch Hall", kdNummer, true);

			try {
				webSite.login(password);
			} catch (final WebSiteException e) {
				// falls falsches Paaswort bei KD-Nr torzdem korrekt -> neu abfragen
				if (e.getType().equals(WebSiteExceptionTypes.LOGIN_FAILED)) {
					PasswdCache.revoke("Schw\u00e4bisch Hall", kdNummer);
				}
				throw e;
			}

			// versuch das Passwort jetzt zu überschreiben
			Arrays.fill(password, ' ');
		}

		return BshWebSiteUtils.getIban(webClient, bsnKurz, blz);
	}

	@Override
	public List<Umsatz> getPreBookedTransactions() throws WebSiteException, ApplicationException {
		// No pending transactions are read; each call returns a new empty list.
		return new ArrayList<Umsatz>();
	}

	@Override
	public WebClient getWebClient() {
		return webClient;
	}

	@Override
	public boolean isStillLoggedIn() throws WebSiteException {
		boolean isLoggedIn = false;
		try {
			// A JSON reply without the timeout text counts as a live session. A non-JSON reply
			// counts as logged out.
			final Page responsePage = webClient.getPage("https://www.schwaebisch-hall.de/bin/bshweb/accountcontracts");

			if (WebUtilsHtmlUnit.webResponseIsJson(responsePage.getWebResponse())) {

				Logger.debug("LoggedInTest: " + responsePage.getWebResponse().getContentAsString());

				if (!responsePage.getWebResponse().getContentAsString().contains(SESSION_TIMEOUT)) {
					isLoggedIn = true;
				}
			}
		} catch (FailingHttpStatusCodeException | IOException e) {
			// HTTP status and I/O failures are only logged and reported as not logged in, so
			// callers go on to a fresh login.
			Logger.error(I18N.tr("BshWebSite.connectionCheckFailed"), e);
		}
		return isLoggedIn;
	}

	@Override
	public void login(final char[] password, final String... loginParams) throws WebSiteException {
		Logger.debug(I18N.tr("BshWebSite.startLogin", kdNummer));

		// Any extra login parameter is rejected before a request is sent.
		if (loginParams.length != 0) {
			throw new WebSiteException(
					I18N.tr("BshWebSite.loginParameterCountWrong"),
					WebSiteExceptionTypes.LOGIN_ERROR);
		}

		try {
			// Alerts and page changes are only logged. Each login call replaces the previous
			// window listener on the same client.
			webClient.setAlertHandler(new AlertHandler() {
				private static final long serialVersionUID = 1L;

				@Override
				public void handleAlert(final Page page, final String message) {
					Logger.debug("WebWindow Alert:\n" + message);
				}
			});

			// Removing the earlier listener stops repeated logins from stacking listeners that
			// would each log every page change.
			if (windowListener != null) {
				webClient.removeWebWindowListener(windowListener);
			}
			windowListener = new WebWindowListener() {

				@Override
				public void webWindowClosed(final WebWindowEvent event) {
					// Nothing to handle here
				}

				@Override
				public void webWindowContentChanged(final WebWindowEvent event) {
					if (event.getNewPage().isHtmlPage()) {
						Logger.debug("2nd Page :\n" + ((HtmlPage) event.getNewPage()).asNormalizedText());
					}
				}

				@Override
				public void webWindowOpened(final WebWindowEvent event) {
					// Nothing to handle here
				}
			};
			webClient.addWebWindowListener(windowListener);
			Page idPage;
			// This endpoint supplies the tracking ID that is posted with the credentials below.
			idPage = webClient.getPage("https://www.schwaebisch-hall.de/content/bshweb/startseite/meinkonto/login-mein-konto.bin.tracking");
			String idText = idPage.getWebResponse().getContentAsString();

			// Tracking-ID aus der JSON-Antwort herausschneiden
			int anf = idText.indexOf("id") + 5;
			// The ID is cut out by position. Five characters past the start of "id" skip the key,
			// the closing quote, the colon and the opening quote, and one character before the
			// closing brace drops the final quote. For {"id":"abc"} the start is 2 + 5 = 7 and the
			// brace is at 11, so end is 10 and the result is abc.
			int end = idText.indexOf('}', anf) - 1;
			final String trackingId = idText.substring(anf, end);

			final URL url = new URL("https://www.schwaebisch-hall.de/content/bshweb/startseite/meinkonto/login-mein-konto.bin.submitLoginAndLogout");
			final WebRequest requestSetting = new WebRequest(url, HttpMethod.POST);
			requestSetting.setAdditionalHeader(HEADER_USER_AGENT, CUSTOM_USER_AGENT);

			final List<NameValuePair> urlParameters = new ArrayList<>();
			urlParameters.add(new NameValuePair(PARAM_KD_NUMER, kdNummer));
			urlParameters.add(new NameValuePair(PARAM_PASSWORD, new String(password)));
			urlParameters.add(new NameValuePair("_charset_", "UTF-8"));
			urlParameters.add(new NameValuePair("tracking-field-id", trackingId));
			requestSetting.setRequestParameters(urlParameters);

			// If the account's show-password flag is set, the exact customer number and password
			// are shown before the post.
			if (accountInfo.isShowPassword()) {
				showPasswd(password);
			}

			final Page redirectPage = webClient.getPage(requestSetting);

			if (WebUtilsHtmlUnit.webResponseIsJson(redirectPage.getWebResponse())) {
				// Only an ERROR status fails the login; a JSON reply with any other status counts
				// as success.
				final BshResponse loginResponse = MAPPER.readValue(redirectPage.getWebResponse().getContentAsStream(), LoginResponse.class);

				if (loginResponse.getStatus() == Status.ERROR) {
					final List<de.bravenor.mahoe.banks.bsh.json.Error> errors = loginResponse.getErrors();
					for (final de.bravenor.mahoe.banks.bsh.json.Error error : errors) {
						Logger.error(error.getMessage());
					}

					// Every error is logged, but only the first message becomes the exception
					// text. An empty error list gives the generic unknown-error text.
					String errorText = I18N.tr("_unknownError");

					if (!loginResponse.getErrors().isEmpty()) {
						errorText = loginResponse.getErrors().get(0).getMessage();
					}

					// WebSiteException is not caught below, so this reaches the caller as
					// LOGIN_FAILED, which getAccounts and getIban use to revoke the cached
					// password.
					throw new WebSiteException(errorText, WebSiteExceptionTypes.LOGIN_FAILED);
				}
			} else {
				// A reply that is not JSON is reported as LOGIN_ERROR rather than LOGIN_FAILED, so
				// callers keep the cached password.
				final String msg = I18N.tr("BshWebSite.loadLoginRequestFailed");
				Logger.error(msg);
				throw new WebSiteException(msg, WebSiteExceptionTypes.LOGIN_ERROR);
			}

			// Vertragsnummer ermitteln, wenn ein Konto bekannt ist
			if (accountInfo.getKonto() != null) {
				// checkVTN reads the attached account's numbers, so it runs only when an account
				// is set.
				checkVTN();
			}
		} catch (FailingHttpStatusCodeException
				| IOException
				| ApplicationException e) {
			Logger.error(e.getMessage());
			throw new WebSiteException(e.getMessage(), WebSiteExceptionTypes.LOGIN_ERROR, e);
		}
	}

	@Override
	public void logoff() throws WebSiteException {
		Logger.info("Schließe Bankverbindung.");
		try {
			final URL url = new URL("https://www.schwaebisch-hall.de/content/bshweb/startseite/meinkonto/login-mein-konto.bin.submitLoginAndLogout");
			final WebRequest requestSetting = new WebRequest(url, HttpMethod.POST);
			requestSetting.setAdditionalHeader(HEADER_USER_AGENT, CUSTOM_USER_AGENT);

			final List<NameValuePair> urlParameters = new ArrayList<>();
			// Logoff posts only logout=1, to the same form endpoint that login uses.
			urlParameters.add(new NameValuePair(PARAM_LOGOFF, "1"));
			requestSetting.setRequestParameters(urlParameters);

			final Page redirectPage = webClient.getPage(requestSetting);

			if (WebUtilsHtmlUnit.webResponseIsJson(redirectPage.getWebResponse())) {
				final BshResponse logoffResponse = MAPPER.readValue(redirectPage.getWebResponse().getContentAsStream(), LogoffResponse.class);

				// An ERROR status, a non-JSON reply and HTTP or I/O failures are only logged.
				// Logoff therefore returns normally, and getInstance goes on to close the client.
				if (logoffResponse.getStatus() == Status.ERROR) {
					final List<de.bravenor.mahoe.banks.bsh.json.Error> errors = logoffResponse.getErrors();
					for (final de.bravenor.mahoe.banks.bsh.json.Error error : errors) {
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
		// getInstance passes this null start date on to Utils.getLastUmsatzDate.
		return null;
	}

	/**
	 * Does nothing unless the VTN is empty. Otherwise the trimmed account number and sub-account
	 * number form a prefix, and each portal account becomes its BSN without spaces, then '%', then
	 * its type. The first account whose string starts with the prefix supplies the VTN. For
	 * example, BSN "12 345" with type "A" gives "12345%A", which account number "12345" with an
	 * empty sub-account matches. If nothing matches, ApplicationException is thrown.
	 */
	private void checkVTN() throws WebSiteException, ApplicationException {
		if (StringUtils.isEmpty(webSite.accountInfo.getVtn())) {
			final List<Account> accounts = BshWebSiteUtils.getAccounts(webClient);
			for (final Account account : accounts) {
				Logger.debug(account.toString());
				try {
					final String accountNumberPrefix = accountInfo.getKonto().getKontonummer().trim() + accountInfo.getKonto().getUnterkonto().trim();

					final String contract = account.getBsn().replaceAll(" ", "") + '%' + account.getType();
					if(contract.startsWith(accountNumberPrefix)) {
						accountInfo.setVtn(account.getVtn());
						break;
					}
				} catch (final RemoteException e) {
					Logger.error(e.getMessage());
					throw new ApplicationException(I18N.tr("BshWebSite.readAccountInfoFailed"), e);
				}
			}

			if (StringUtils.isEmpty(accountInfo.getVtn())) {
				Logger.error(I18N.tr("BshWebSite.getVTNFailed"));
				throw new ApplicationException(I18N.tr("BshWebSite.getVTNFailed"));
			}
		}
	}

	/**
	 * Puts the customer number and the password each between > and <, so leading or trailing
	 * spaces show, adds the password length, and shows the text through the Jameica callback. A
	 * display failure is only logged.
	 */
	private void showPasswd(final char[] password) {
		final StringBuilder txt = new StringBuilder(120);
		txt.append("KD-")
				.append("Nummer: >").append(kdNummer).append("<\n")
				.append("Passwort: >").append(password).append("<\n\n")
				.append("Passwort Anzahl Zeichen: ").append(password.length).append("\n\n")
				.append(" Jeweils nur die Zeichen zwischen ><\n");
		try {
			Application.getCallback().notifyUser(txt.toString());
		} catch (final Exception e1) {
			Logger.error("Passwort Debug Dialog konnte nicht angezeigt weredn.", e1);
		}
	}
}
