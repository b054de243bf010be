/*
 * Runs an HtmlUnit session against the bank's web portal for one card account. getInstance checks
 * the Konto's customer number and card meta data and keeps one shared instance, logging the old
 * session off when a different Konto is requested. login submits the login form and checks the
 * result by page text. getAccountInformation parses the card summary table into the shared
 * accountInfo. Statements and transactions go to helper classes that reuse the same webClient and
 * accountInfo, so they depend on the session cookies set by login; logoff ends the session through
 * the logout page.
 */
package de.bravenor.mahoe.banks.targobank.web;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.NicelyResynchronizingAjaxController;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebClientOptions;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.DomNodeList;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableBody;
import com.gargoylesoftware.htmlunit.html.HtmlTableRow;

import de.bravenor.mahoe.statements.AbstractAccountStatementFinder;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.AbstractWebSite;
import de.bravenor.mahoe.web.MahoeKontoauszugPDF;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class TargoBankWebSite extends AbstractWebSite<TargoBankWebAccountInformation, TargoBankMessages> {
	private static final String I18N_LOGOFF_FAILED = "TargoBankWebSite.logoffFailed";
	protected static final String PDFSITE_NOT_FOUND = "Abrechnungen konnten nicht geöffnet werden";
	/**
	 * Single instance shared by all callers of getInstance; it is replaced whenever a different
	 * Konto is requested.
	 */
	private static TargoBankWebSite webSite;
	/**
	 * Kept so getInstance can tell whether the stored instance belongs to the requested Konto.
	 */
	private final Konto konto;
	private final TargoBankWebSiteTransactionsImpl transImpl;
	/**
	 * Customer number from the Konto, sent as the user name on login.
	 */
	private final String kundenkennung;

	/**
	 * Returns the shared instance for this Konto, creating it if none exists. The required values
	 * (customer number, then meta fields "Kartenkonto", "Kartennummer", "Anbieter") are checked in
	 * that order, and the first empty or null one raises an ApplicationException. A
	 * RemoteException from reading the Konto also becomes an ApplicationException.
	 */
	public static AbstractWebSite<TargoBankWebAccountInformation, TargoBankMessages> getInstance(Konto konto)
			throws WebSiteException, ApplicationException {
		String loginName;
		String cardAccount, cardNumber, cardCompany;

		try {
			loginName = konto.getKundennummer();
			if (StringUtils.isEmpty(loginName))
				throw new ApplicationException(I18N.tr("TargoBankWebSite.loginMissing"));

			cardAccount = konto.getMeta("Kartenkonto", null);
			if (StringUtils.isEmpty(cardAccount))
				throw new ApplicationException(I18N.tr("TargoBankWebSite.cardAccountMissing"));

			cardNumber = konto.getMeta("Kartennummer", null);
			if (StringUtils.isEmpty(cardNumber))
				throw new ApplicationException(I18N.tr("TargoBankWebSite.cardNumberMissing"));
			// All whitespace is removed, e.g. "1234 5678 9012 3456" becomes "1234567890123456".
			// The stored value is later masked to build the card link text in
			// TargoBankWebSiteImpl.
			cardNumber = cardNumber.replaceAll("\\s+", "");

			cardCompany = konto.getMeta("Anbieter", null);
			if (StringUtils.isEmpty(cardCompany))
				throw new ApplicationException(I18N.tr("TargoBankWebSite.cardCompanyMissing"));

			if (webSite == null) {
				webSite = new TargoBankWebSite(konto, loginName, cardCompany, cardAccount, cardNumber);
			} else {
				// For the same Konto the existing session and card data are reused, and only the
				// last transaction date is refreshed, counted from getStartdate.
				if (webSite.konto.equals(konto)) {
					Date lastTransacDate = Utils.getLastUmsatzDate(konto, webSite.getStartdate());
					webSite.accountInfo.setLastTransactionDate(lastTransacDate);
				} else {
					// If logoff throws, the exception propagates and the old instance stays
					// stored.
					webSite.logoff();
					webSite = new TargoBankWebSite(konto, loginName, cardCompany, cardAccount, cardNumber);
				}
			}
		} catch (RemoteException e) {
			String msg = I18N.tr("TargoBankWebSite.readAccountInfoFailed");
			Logger.error(msg, e);
			throw new ApplicationException(msg, e);
		}

		return webSite;
	}

	/**
	 * Uses the webClient and accountInfo fields set up by super(konto). The transactions helper
	 * receives both, so it shares this instance's session and card data.
	 */
	public TargoBankWebSite(final Konto konto, final String login, String cardCompany, String cardAccount,
			String cardNumber) throws WebSiteException {
		super(konto);
		this.konto = konto;
		this.kundenkennung = login;
		this.accountInfo.setCardCompany(cardCompany);
		this.accountInfo.setCardNumber(cardNumber);
		this.accountInfo.setCardAccount(cardAccount);
		this.transImpl = new TargoBankWebSiteTransactionsImpl(this.webClient, accountInfo);
	}

	@Override
	public void createSepaTransfer(AuslandsUeberweisung aueberweisung) throws WebSiteException, ApplicationException {
		Logger.info(I18N.tr("TargoBankWebSite.transferNotSupported"));
	}

	@Override
	public TargoBankWebAccountInformation getAccountInformation() throws WebSiteException, ApplicationException {
		try {
			HtmlPage page = TargoBankWebSiteImpl.openAccount(this.webClient, accountInfo);

			DomElement section = page.getElementById("page");
			DomNodeList<HtmlElement> tables = section.getElementsByTagName("table");
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			for (HtmlElement element : tables) {
				if (element instanceof HtmlTable) {
					HtmlTable table = (HtmlTable) element;
					Logger.trace("Table summery: " + table.getSummaryAttribute());
					if (table.getSummaryAttribute().equals("Card Summary")) {
						HtmlTableBody body = table.getBodies().get(0);
						// Non-breaking spaces are removed before conversion, e.g. a cell reading 1
						// 500,00 with a non-breaking space becomes "1500,00".
						String value = ((HtmlTableRow) body.getRows().get(0)).getCell(1).getTextContent().trim()
								.replaceAll("\u00A0", "");
						accountInfo.setSaldo(Utils.convertStringToBigDecimal(value));
						value = ((HtmlTableRow) body.getRows().get(1)).getCell(1).getTextContent().trim()
								.replaceAll("\u00A0", "");
						accountInfo.setVerfuegungsrahmen(Utils.convertStringToDouble(value));
						value = ((HtmlTableRow) body.getRows().get(2)).getCell(1).getTextContent().trim()
								.replaceAll("\u00A0", "");
						accountInfo.setSaldoAvailable(Utils.convertStringToBigDecimal(value));
						value = ((HtmlTableRow) body.getRows().get(2)).getCell(3).getTextContent().trim()
								.replaceAll("\u00A0", "");
						Date nextPayday = Utils.parseOrNull(sdf, value);
						accountInfo.setNextPayDay(nextPayday);
						Logger.info(I18N.tr("TargoBankWebSite.logSaldo") + accountInfo.getSaldo());
						Logger.info(I18N.tr("TargoBankWebSite.logSalsoAvailable") + accountInfo.getSaldoAvailable());
						Logger.info(I18N.tr("TargoBankWebSite.logVerfuegungsrahmen") + accountInfo.getVerfuegungsrahmen());
						Logger.info(I18N.tr("TargoBankWebSite.logPayDay") + nextPayday);
						break;
					}
				}
			}
		} catch (WebSiteException e) {
			Logger.error(I18N.tr("TargoBankWebSite.readAccountOverviewFailedLog", e.getMessage()), e);
			throw new WebSiteException(I18N.tr("TargoBankWebSite.readAccountOverviewFailed"),
					WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
		}

		return accountInfo;
	}

	@Override
	public List<MahoeKontoauszugPDF> getAccountSheets(TargoBankWebAccountInformation accountInfo)
			throws WebSiteException {
		// A new finder is built on each call and shares the logged-in webClient. findStatements
		// runs before getSheets reads the collected list.
		AbstractAccountStatementFinder<?> accountSheets = new TargoBankAccountStatementFinder(this.webClient, accountInfo);
		accountSheets.findStatements();
		return accountSheets.getSheets();
	}

	@Override
	public List<Umsatz> getBookedTransactions() throws WebSiteException, ApplicationException {
		// Delegates to the helper built in the constructor, which uses the same webClient session.
		return transImpl.getBookedTransactions();
	}

	@Override
	public List<Umsatz> getPreBookedTransactions() throws WebSiteException, ApplicationException {
		return transImpl.getPreBookTransactions();
	}

	@Override
	public boolean isStillLoggedIn() throws WebSiteException {
		return false;
	}

	@Override
	public void login(final char[] password, final String... loginParams) throws WebSiteException {
		if (loginParams.length != 0)
			throw new WebSiteException(I18N.tr("TargoBankWebSite.loginParameterNumberWrong"),
					WebSiteExceptionTypes.LOGIN_ERROR);

		final String URL = "https://www.targobank.de/de/identification/login.cgi";

		try {
			HtmlPage pageLogin = this.webClient.getPage(URL);
			Logger.trace(pageLogin.asText());
			HtmlForm formLogin = pageLogin.getFormByName("bloc_ident");
			formLogin.getInputByName("_cm_user").setValueAttribute(kundenkennung);
			// The char array is turned into a String here because the form field takes a String
			// value.
			formLogin.getInputByName("_cm_pwd").setValueAttribute(new String(password));
			HtmlInput submitContinue = formLogin.getInputByName("submit");
			Logger.info(I18N.tr("TargoBankWebSite.sendLoginData"));
			HtmlPage pageLogin2 = submitContinue.click();
			Logger.debug("Seite: " + pageLogin2.asText());
			if (pageLogin2.asText()
					.contains("Die von Ihnen eingegebenen Daten sind falsch. Bitte versuchen Sie es erneut.")) {
				Logger.warn(I18N.tr("TargoBankWebSite.loginDataWrong"));
				throw new WebSiteException(I18N.tr("TargoBankWebSite.loginDataWrong"), WebSiteExceptionTypes.LOGIN_FAILED);
			}
			// Nur eingeloggte Seiten zeigen den Logout-Button
			DomElement logoutBtn = pageLogin2.getElementById("ei_tpl_ident_logout");
			if (logoutBtn == null) {
				Logger.warn(I18N.tr("TargoBankWebSite.logoutBtnNotFound"));
				throw new WebSiteException(I18N.tr("TargoBankWebSite.logoutBtnNotFound"),
						WebSiteExceptionTypes.LOGIN_FAILED);
			}
		} catch (FailingHttpStatusCodeException | IOException e) {
			Logger.error(I18N.tr("TargoBankWebSite.loginFailedLog", e.getMessage()));
			throw new WebSiteException(I18N.tr("TargoBankWebSite.loginFailed"), WebSiteExceptionTypes.LOGIN_ERROR, e);
		}
	}

	@Override
	public void logoff() throws WebSiteException {
		try {
			HtmlPage logoff = this.webClient.getPage("https://www.targobank.de/de/identification/deconnexion/deconnexion.cgi");
			if (!logoff.asText().contains("Erfolgreich ausgeloggt."))
				throw new WebSiteException(I18N.tr(I18N_LOGOFF_FAILED), WebSiteExceptionTypes.LOGOFF_FAILED);
			Logger.info(I18N.tr("TargoBankWebSite.logoffSuccessful"));
		} catch (FailingHttpStatusCodeException | IOException e) {
			Logger.error(I18N.tr(I18N_LOGOFF_FAILED), e);
			throw new WebSiteException(I18N.tr(I18N_LOGOFF_FAILED), WebSiteExceptionTypes.LOGOFF_FAILED, e);
		}

	}

	@Override
	protected Calendar getStartdate() {
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.set(2016, 0, 1);
		return startCalendar;
	}

	@Override
	protected WebClient getWebClient() {
		// Es wird ein spezieller WebClient benötigt
		WebClient webcl = new WebClient();
		WebClientOptions options = webcl.getOptions();
		options.setUseInsecureSSL(false);
		options.setJavaScriptEnabled(false);
		options.setThrowExceptionOnFailingStatusCode(false);
		options.setCssEnabled(true);
		options.setThrowExceptionOnScriptError(false);
		options.setRedirectEnabled(true);
		options.setPrintContentOnFailingStatusCode(true);
		webcl.setAjaxController(new NicelyResynchronizingAjaxController());
		webcl.getCookieManager().setCookiesEnabled(true);
		// Applies proxy settings through Utils, using the login URL.
		Utils.setProxyCfg(webcl, "https://www.targobank.de/de/identification/login.cgi");
		return webcl;
	}
}
