package de.bravenor.mahoe.banks.santander.web;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.ElementNotFoundException;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.NicelyResynchronizingAjaxController;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebClientOptions;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlPasswordInput;
import com.gargoylesoftware.htmlunit.html.HtmlSubmitInput;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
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
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Abstract Santander web site which implements all methods needed to use
 * the same webClient for all consumer accounts and the direct account.
 * 
 */
public abstract class AbstractSantanderWebSite<I extends SantanderWebAccountInformation, M extends SantanderBankMessages> extends AbstractWebSite<I, M> {
    // Grid point in the account details anchor table
	protected static final int ANCHOR_CELL_TRANSACTIONS = 0; // Grid point "Umsätze" in account details anchor table
	/**
	 * Cell indices count from 0 within a row and are passed as anchorCell to
	 * getAccountDetailsAnchor.
	 */
	protected static final int ANCHOR_CELL_DETAILS = 3;        // Grid point "Details" in account details anchor table
	protected static final int MAX_TABLE_SIZE = 1;                // One table only on the details page?!
	/**
	 * Text of the paging link. SantanderAccountStatementFinder follows it until no such anchor
	 * remains.
	 */
	protected static final String NEXT_LINK_TEXT = "Weitere";
	protected static final String I18N_NEXT_LINK_NOT_FOUND = "AbstractSantanderWebSite.nextLinkNotFound";
	
	/**
	 * One shared instance for all accounts. getInstance replaces it whenever the user name or the
	 * supported account type changes, so the accounts of one customer share one session and one
	 * web client.
	 */
	private static AbstractSantanderWebSite<SantanderWebAccountInformation, SantanderBankMessages> webSite = null;
	
	private final String userName;
	
	/**
	 * The value is passed to the document filter of the inbox and is stored as the type of each
	 * downloaded statement.
	 */
	public enum DocumentType {
		KARTENABRECHNUNG("Kartenabrechnung"),
		KONTOAUSZUG("Kontoauszug");
		
		private String value;
		
		private DocumentType(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return this.value;
		}
	}

	
	/**
	 * Get an instance of <code>AbstractSantanderWebSite<code> for the given
	 * account. Only one instance is kept for all accounts.<br>
	 * If the existing instance has the same user name and supports the
	 * account type of the given <code>Konto</code>, it is reused and its
	 * last transaction date is updated. Otherwise the current instance
	 * is logged off and a new instance is created.
	 * @param konto
	 * @return one and only one instance of a web site
	 * @throws WebSiteException 
	 * @throws ApplicationException 
	 */
	@SuppressWarnings("unchecked")
	public static AbstractSantanderWebSite<SantanderWebAccountInformation, SantanderBankMessages> getInstance(Konto konto) throws WebSiteException, ApplicationException {
		String userName = null;
		KontoType type = null;
		
		// Get account information or fail!
		try {
			userName = konto.getKundennummer();
			type = KontoType.find(konto.getAccountType());
		} catch (RemoteException e) {
			String msg = I18N.tr("AbstractSantanderWebSite.loginMissing");
			Logger.error(msg, e);

			throw new ApplicationException(msg, e);
		}
		
		if (webSite == null) {
			createNewInstance(konto, type, userName);
		} else {
			// Reuse keeps the current session. Only the last transaction date is refreshed for the
			// new account, computed from this instance's start date.
			if (webSite.userName.equals(userName) && webSite.isSupporting(type)) {
				Date lastTransacDate = Utils.getLastUmsatzDate(konto, webSite.getStartdate());
				webSite.accountInfo.setLastTransactionDate(lastTransacDate);
			} else {
				// logoff only logs its failures, so a new instance is created even when the old
				// session could not be ended.
				webSite.logoff();
				webSite.getWebClient().close();
				createNewInstance(konto, type, userName);
			}
		}
		
		return webSite;
	}

	/**
	 * Only GIRO and KREDITKARTE accounts get a web site. Any other type, including null, throws.
	 */
	private static void createNewInstance(Konto konto, KontoType type,
			String userName) throws ApplicationException, WebSiteException {
		if (KontoType.GIRO.equals(type)) {
			webSite = new SantanderWebSiteGiro(konto, userName);
		} else if (KontoType.KREDITKARTE.equals(type)) {
			webSite = new SantanderWebSiteKreditkarte(konto, userName);
		} else {
			throw new ApplicationException(I18N.tr("AbstractSantanderWebSite.missingAccountType"));
		}
	}
	
	/**
	 * The bank type comes from the account meta "Name der Bank" and is null when no
	 * SantanderBankEnum id matches. getWebClient creates a client only if none is set yet.
	 */
	protected AbstractSantanderWebSite(Konto konto, String userName) throws WebSiteException {
		super(konto);
		this.userName  = userName;
		
		// Santander has multiple account types. Therefore set the detailed
		// bank type now.
		accountInfo.setBankType(SantanderBankEnum.find(accountInfo.getKonto()));
		
		// Create a default web client for Santander.
		webClient = getWebClient();
	}
	
	@Override
	public void createSepaTransfer(AuslandsUeberweisung aUeberweisung) throws WebSiteException, ApplicationException {
		Logger.info(I18N.tr("AbstractSantanderWebSite.transferNotSupported"));
	}

	@Override
	public abstract I getAccountInformation() throws WebSiteException, ApplicationException;

	@Override
	public List<MahoeKontoauszugPDF> getAccountSheets(SantanderWebAccountInformation accountInfo) throws WebSiteException {
		AbstractAccountStatementFinder<SantanderWebAccountInformation> accountSheets = new SantanderAccountStatementFinder(webClient, accountInfo);
		accountSheets.findStatements();
		return accountSheets.getSheets();
	}

	@Override
	public abstract List<Umsatz> getBookedTransactions() throws WebSiteException, ApplicationException;

	@Override
	public abstract List<Umsatz> getPreBookedTransactions() throws WebSiteException, ApplicationException;
	
	/**
	 * Final so every subclass uses the same client setup. The client is created lazily, once per
	 * instance.
	 */
	@Override
	public final WebClient getWebClient() {
		if (webClient == null) {
			// Standard webClient settings for Santander banks.
			// At this moment always Firefox.
			webClient = new WebClient(BrowserVersion.FIREFOX_52);
			
			WebClientOptions options = webClient.getOptions();
			// SSL certificate checks enabled
			options.setUseInsecureSSL(false);
			options.setJavaScriptEnabled(true);
			// HTTP error codes do not throw. Error pages come back as normal pages and are judged
			// by their text, as login does.
			options.setThrowExceptionOnFailingStatusCode(false);
			options.setCssEnabled(true);
			// Script errors on the bank pages are ignored instead of aborting the page load.
			options.setThrowExceptionOnScriptError(false);
			options.setRedirectEnabled(true);
			
			// Runs AJAX calls synchronously, so a page returned by click() is complete before its
			// text is read.
			webClient.setAjaxController(new NicelyResynchronizingAjaxController());
			webClient.getCookieManager().setCookiesEnabled(true);
			// The proxy is chosen for the consumer login URL and then used for every request of
			// this client.
			Utils.setProxyCfg(webClient, SantanderBankEnum.CONSUMER.getLoginUrl());
		}
		
		return webClient;
	}

	@Override
	public boolean isStillLoggedIn() throws WebSiteException {
		// Always reports a logged-out state.
		return false;
	}

	@Override
	public void login(char[] password, String ... loginParams)
			throws WebSiteException {
        // No extra login parameters are accepted. The customer number and the PIN are the only
        // credentials.
        if (0 != loginParams.length) {
        	throw new WebSiteException(I18N.tr("AbstractSantanderWebSite.loginParameterNumberWrong"),
                                                         WebSiteExceptionTypes.LOGIN_ERROR);
        }
		
		// The consumer login URL is used for every account type, DIREKT included.
		String loginURL = SantanderBankEnum.CONSUMER.getLoginUrl();
		
		try {
			HtmlPage pageLogin = webClient.getPage(loginURL);
			// Login form
			HtmlForm formLogin = pageLogin.getFormByName("loginDataForm");
			Logger.debug(formLogin.asText());

			HtmlInput inputUser = formLogin.getInputByName("loginDataForm.personenNummer");
			HtmlPasswordInput inputPasswd = (HtmlPasswordInput)formLogin.getInputByName("loginDataForm.pin");
			HtmlInput submitContinue = formLogin.getInputByValue("Login");
			
			// Only the last four characters are logged. A user name shorter than four characters
			// makes substring throw.
			Logger.debug("Setzte Kundenummer auf: ****" + userName.substring(userName.length() - 4));
			inputUser.setValueAttribute(userName);
			inputPasswd.setValueAttribute(new String(password));
        
			HtmlPage pageContent = submitContinue.click();
			// Success is recognised only by the last-login text on the next page. The maintenance
			// notice gives SERVICE_UNAVAILABLE, and any other page counts as a failed login.
			if (pageContent.asText().contains("Letzter Login") ||
				pageContent.asText().contains("Letzte erfolgreiche Anmeldung")) {
				Logger.info(I18N.tr("AbstractSantanderWebSite.loginSuccessful"));
			} else {
				if (pageContent.asText().contains("aufgrund einer Wartung steht der Internetservice kurzzeitig nicht zur")) {
			        Logger.info(I18N.tr("AbstractSantanderWebSite.webServiceUnavailable"));
			        throw new WebSiteException(I18N.tr("AbstractSantanderWebSite.webServiceUnavailable"),
			                WebSiteExceptionTypes.SERVICE_UNAVAILABLE);
				}

				Logger.error(I18N.tr("AbstractSantanderWebSite.loginFailed"));

		        throw new WebSiteException(I18N.tr("AbstractSantanderWebSite.loginFailed"),
		        		                                                     WebSiteExceptionTypes.LOGIN_ERROR);
			}
		} catch (FailingHttpStatusCodeException | IOException e) {
			Logger.error(I18N.tr("AbstractSantanderWebSite.loginFailedLog", e.getMessage()), e);
	        throw new WebSiteException(I18N.tr("AbstractSantanderWebSite.openLoginPageFailed"),
                                                         WebSiteExceptionTypes.LOGIN_ERROR, e);
		}
	}

	@Override
	public void logoff() throws WebSiteException {
		// Failures are only logged, never thrown, so callers always continue after logoff.
		try {
			HtmlPage page = webClient.getPage(SantanderBankEnum.CONSUMER.getOverviewUrl());
			HtmlForm logoffForm = page.getFormByName("LOGOFF");
			HtmlSubmitInput submit = (HtmlSubmitInput)logoffForm.getInputByValue("Abmelden");
			HtmlPage logoffPage = submit.click();
            webClient.getOptions().setUseInsecureSSL(false);

			Logger.trace(logoffPage.asText());
			if (!logoffPage.asText().contains("Sie wurden erfolgreich vom Online Banking abgemeldet.")) {
				Logger.error(I18N.tr("AbstractSantanderWebSite.loggoutFailed"));
			}
		} catch (ElementNotFoundException | FailingHttpStatusCodeException | IOException e) {
			Logger.error(I18N.tr("AbstractSantanderWebSite.loggoutFailed"), e);
		}
	}

	/**
	 * Reads the pages cell which contains the anchors with link.
	 * @param accountNumber Account number to find in the transaction pages table
	 * @param tableIdentifier Text identifying the table on the overview page
	 * @param anchorCell Index of cell containing the anchors
	 * @return <code>HtmlAnchor</code> to get the next page from.
	 * @throws WebSiteException
	 */
	protected HtmlAnchor getAccountDetailsAnchor(String accountNumber, String tableIdentifier, int anchorCell) throws WebSiteException {
        HtmlTable detailsTable = getDetailsTable(tableIdentifier);
        if (null != detailsTable) {
            // Only the first table body is searched.
            List<HtmlTableRow> rows = detailsTable.getBodies().get(0).getRows();
            for(HtmlTableRow row : rows) {
            	// The first cell is lowercased and stripped of all whitespace before matching, so
            	// accountNumber must come without spaces. For example, "DE12 3456" becomes
            	// "de123456".
            	String cellZero = row.getCell(0).asText().toLowerCase(Locale.GERMAN);
            	cellZero = cellZero.replaceAll("\\s", "");
                if (cellZero.contains(accountNumber)) {
                	// The anchor is either the first child or nested one level deeper.
                	if (row.getCell(anchorCell).getFirstElementChild() instanceof HtmlAnchor) {
                		return (HtmlAnchor)row.getCell(anchorCell).getFirstElementChild();
                	} else {
                		return (HtmlAnchor)row.getCell(anchorCell).getFirstElementChild().getFirstElementChild();
                	}
                }
            }
        }
		
		// null when the table is missing or no row contains the account number.
		return null;
	}

	@Override
	protected abstract Calendar getStartdate();

	protected abstract boolean isSupporting(KontoType type);

    /**
     * Returns the table whose second child node has exactly the identifier text. If none matches,
     * the last table of the page is returned, and null comes back only when the page has no table.
     */
    private HtmlTable getDetailsTable(String tableIdentifier) throws WebSiteException {
        HtmlTable htmlTable = null;

        try {
        	HtmlPage overviewOPage = webClient.getPage(SantanderBankEnum.CONSUMER.getOverviewUrl());
        	
        	// Fetch all tables from overview page.
        	List<DomElement> tables = overviewOPage.getElementsByTagName("table");
            for(DomElement domElement : tables) {
            	htmlTable = (HtmlTable)domElement;
            	// Filter for the table we are interested in.
                Logger.debug(htmlTable.getFirstChild().getNextSibling().getTextContent());
                if (tableIdentifier.equals(htmlTable.getFirstChild().getNextSibling().getTextContent())) {
                	break;
                }
            }
        } catch (FailingHttpStatusCodeException | IOException e) {
			Logger.error(I18N.tr("SantanderWebSiteGiro.readAccountOverviewFailedLog", e.getMessage()), e);
			throw new WebSiteException(I18N.tr("SantanderWebSiteGiro.readAccountOverviewFailed"),
					WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
        }
        
        return htmlTable;
    }

}
