/*
 * Drives the bank's web banking through Selenium for one Jameica konto and keeps a single static
 * instance. getInstance reuses that instance while the same konto is requested and refreshes its
 * last transaction date; for a different konto it logs off and builds a new instance. The
 * constructor reads the login name, card account and card number from the konto and fails early if
 * any of them is empty. The readers work on the driver session that login sets up: account
 * details, booked transactions extracted from statement PDFs in the post box, pre-booked
 * transactions, and statement sheets through the statement finder. logoff ends the server session
 * unless stay-logged-in is set, and saves cookies whenever a session was active.
 */
package de.bravenor.mahoe.banks.targobank.web;

import de.bravenor.mahoe.banks.targobank.pdfextractor.TargoBankPdfExtractor;
import de.bravenor.mahoe.banks.targobank.web.webpages.TargoBankDetailsPage;
import de.bravenor.mahoe.banks.targobank.web.webpages.TargoBankLoginPage;
import de.bravenor.mahoe.banks.targobank.web.webpages.TargoBankPostBoxPage;
import de.bravenor.mahoe.banks.targobank.web.webpages.TargoBankTransactionsPage;
import de.bravenor.mahoe.pdfextractor.InvalidCardNumberException;
import de.bravenor.mahoe.pdfextractor.PdfBuchung;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.PasswdCache;
import de.bravenor.mahoe.utils.TransactionSaver;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.AbstractSeleniumWebSite;
import de.bravenor.mahoe.web.MahoeKontoauszugPDF;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.bravenor.mahoe.web.webpages.LoginPage;
import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Website specific implementation of the Targo web interface.
 */
public final class TargoBankWebSite extends AbstractSeleniumWebSite<TargoBankWebAccountInformation, TargoBankMessages> {
	/**
	 * Shared by all callers of getInstance; replaced whenever a different konto is requested.
	 */
	private static TargoBankWebSite webSite;
	
	/**
	 * Compared with equals in getInstance to decide between reusing the instance and switching to
	 * another account.
	 */
	private final Konto konto;
	
	/**
	 * Login name passed to the login page; it is also the key under which a cached password is
	 * revoked.
	 */
	private final String kundenkennung;

	
	
	/**
	 * Returns the singleton instance, creating a new one if none exists or the konto differs.
	 *
	 * @param konto
	 *          the Jameica konto to use
	 *
	 * @throws WebSiteException
	 *           in case something goes wrong reading account information
	 */
	public static TargoBankWebSite getInstance(final Konto konto) throws WebSiteException, ApplicationException {
		if (webSite == null) {
			webSite = new TargoBankWebSite(konto);
		} else {
			// same konto as previously? Otherwise we have to switch
			try {
				// For the same konto the session is kept, and only the cutoff used by
				// getBookedTransactions and getPreBookedTransactions is recomputed from stored
				// bookings, with getStartdate passed along.
				if (webSite.konto.equals(konto)) {
					Date lastTransacDate = Utils.getLastUmsatzDate(konto, webSite.getStartdate());
					webSite.accountInfo.setLastTransactionDate(lastTransacDate);
				} else {
					// The old instance logs off first, so its session is closed or its cookies are
					// saved before the field is overwritten.
					webSite.logoff();
					webSite = new TargoBankWebSite(konto);
				}
			} catch (final RemoteException e) {
				String msg = I18N.tr("TargoBankWebSite.readAccountInfoFailed");
				Logger.error(msg, e);
				// RemoteException from the konto is wrapped as ApplicationException with a
				// readable message.
				throw new ApplicationException(msg, e);
			}
		}
		return webSite;
	}
	
	
	/**
	 * Private Constructor to enforce Singleton Pattern.
	 * 
	 * @param konto
	 *          Jameica konto
	 * @throws WebSiteException
	 *           in case of an error in reading data
	 */
	private TargoBankWebSite(final Konto konto) throws WebSiteException, ApplicationException {
		// The superclass is initialised first; accountInfo, used at the end of this constructor,
		// comes from it.
		super(konto);
		
		this.konto = konto;

		String loginName;
		String cardAccount;
		String cardNumber;
		try {
			// The konto's customer number serves as the web login name.
			loginName = konto.getKundennummer();
			if (StringUtils.isEmpty(loginName))
				throw new ApplicationException(I18N.tr("TargoBankWebSite.loginMissing"));

			// A missing meta value defaults to null, so missing and empty values both fail, each
			// with its own message.
			cardAccount = konto.getMeta("Kartenkonto", null);
			if (StringUtils.isEmpty(cardAccount))
				throw new ApplicationException(I18N.tr("TargoBankWebSite.cardAccountMissing"));
			
			// Whitespace is stripped after the check, so "1234 5678 9012 3456" is stored as
			// "1234567890123456".
			cardNumber = konto.getMeta("Kartennummer", null);
			if (StringUtils.isEmpty(cardNumber))
				throw new ApplicationException(I18N.tr("TargoBankWebSite.cardNumberMissing"));
			else
				cardNumber = cardNumber.replaceAll("\\s+", ""); // remove spaces

		} catch (final RemoteException e) {
			String msg = I18N.tr("TargoBankWebSite.readAccountInfoFailed");
			Logger.error(msg, e);
			throw new ApplicationException(msg, e);
		}

		// The field is assigned only after all three values have passed their checks.
		this.kundenkennung = loginName;
		
		accountInfo.setCardNumber(cardNumber);
		accountInfo.setCardAccount(cardAccount);
	}
	
	
	/* (non-Javadoc)
	 * @see de.bravenor.mahoe.web.AbstractWebSite#createSepaTransfer(de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung)
	 */
	@Override
	public void createSepaTransfer(AuslandsUeberweisung aUeberweisung)
			throws WebSiteException, ApplicationException {
		
		// Transfers are not supported; the call only logs and returns without error.
		Logger.info(I18N.tr("AbstractWebSite.transferNotSupported"));

	}

	@Override
	public TargoBankWebAccountInformation getAccountInformation() throws WebSiteException, ApplicationException {
		
		// The details page is read on every call. setVerfuegungsrahmen and setNextPayDay each
		// rebuild the account comment from the current limit and pay day.
		TargoBankDetailsPage detailsPage = new TargoBankDetailsPage(webClient, accountInfo);
		
		accountInfo.setSaldo(detailsPage.getSaldo());
		accountInfo.setVerfuegungsrahmen(detailsPage.getCreditLimit());
		accountInfo.setSaldoAvailable(detailsPage.getAvailableAmount());
		accountInfo.setNextPayDay(detailsPage.getNextSubtraction());
		
		return accountInfo;
	}

	/* (non-Javadoc)
	 * @see de.bravenor.mahoe.web.AbstractWebSite#getAccountSheets(de.bravenor.mahoe.web.AbstractWebAccountInformation)
	 */
	@Override
	public List<MahoeKontoauszugPDF> getAccountSheets(TargoBankWebAccountInformation accountInfo) throws WebSiteException {
		
		TargoBankAccountStatementFinder accountSheets = 
				new TargoBankAccountStatementFinder(webClient, accountInfo);
		// A new finder is created per call, so nothing from an earlier search is carried over.
		accountSheets.findStatements();

		return accountSheets.getSheets();
	}

	@Override
	public List<Umsatz> getBookedTransactions() throws WebSiteException, ApplicationException {
		// Same builder setup as in the statement finder; the builder is reused for every sheet.
		DocumentBuilder dBuilder;
		
		// Create a document builder for parsing the incoming XML-document
		try {
			DocumentBuilderFactory dBuilderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs from the page content
			dBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dBuilder = dBuilderFactory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e) {
			throw new WebSiteException("Could not parse document link data.", WebSiteExceptionTypes.PARSE_LINK_ERROR, e);
		}
		
		List<Umsatz> transactions = new ArrayList<>();
		
		// The card account is handed to the PDF extractor, which checks it against each statement.
		String accountNumber = accountInfo.getCardAccount();

		TargoBankPostBoxPage postBoxPage = TargoBankPostBoxPage.getInstance(webClient, accountInfo);
		// Rewinds the shared sheet cursor so the walk starts at the first sheet.
		postBoxPage.resetAccountSheetReadPosition();

		while (postBoxPage.hasNextAccountSheet()) {
			try {
				Pair<Date, String> msgLink = postBoxPage.nextAccountSheet();

				String value = msgLink.getValue();
				Document document = dBuilder.parse(new InputSource(new StringReader(value)));
				Element root = document.getDocumentElement();
				
				NodeList aLink = root.getElementsByTagName("a");
				String url = "https://www.targobank.de/" + aLink.item(0).getAttributes().getNamedItem("href").getNodeValue();
				
				Logger.debug("Document URL: " + url);

				// Evaluate the statement date
				if (!msgLink.getKey().before(accountInfo.getLastTransactionDate())) {
					// Download the statement PDF
					Pair<Date, String> sheet = Pair.of(msgLink.getKey(), url);
					
					// The cutoff is the last transaction date set by getInstance; a sheet dated on
					// that day still passes and is parsed again.
					byte[] pdf = AbstractSeleniumWebSite.getAccountSheetAsByteArray(sheet, webClient);

					TargoBankPdfExtractor extractor = new TargoBankPdfExtractor(pdf, accountNumber);
					Logger.debug(I18N.tr("AbstractWebSite.extractTransactions", accountNumber));
					List<PdfBuchung> buchungenPDF = extractor.getExtract();
					// PDF bookings are converted into Umsatz objects and appended across all
					// sheets in walk order.
					transactions.addAll(TransactionSaver.getTransactions(buchungenPDF));
				}
				else {
					Logger.debug(I18N.tr("TargoBankWebSiteTransactionsImpl.reachedLastPdf"));
					// The first sheet older than the cutoff ends the walk; later sheets are not
					// read.
					break; // loop all statements until statement date is found
				}
			}
			catch (InvalidCardNumberException e) {
				// A statement for a different card is only logged, and the loop moves on to the
				// next sheet.
				Logger.warn(I18N.tr("WebSite.notMatchingCreditcradNumber") + e.getLocalizedMessage());
			}
			catch (RemoteException e) {
				Logger.error(I18N.tr("WebSite.errorReadingBookedCreditcardTransactions"), e);
				// Unlike the statement finder, a RemoteException here surfaces as
				// ApplicationException.
				throw new ApplicationException(I18N.tr("WebSite.errorReadingBookedCreditcardTransactions"), e);
			}
			catch (SAXException | IOException e) {
				throw new WebSiteException("Could not parse document link data.", WebSiteExceptionTypes.PARSE_LINK_ERROR, e);
			}
		}
		
		return transactions;
	}

	@Override
	public List<Umsatz> getPreBookedTransactions() throws WebSiteException, ApplicationException {
		
		TargoBankTransactionsPage transactionsPage = new TargoBankTransactionsPage(webClient, accountInfo);
		// Pre-booked entries are read from the transactions page using the same cutoff date as the
		// booked ones.
		return transactionsPage.getTransactions(accountInfo.getLastTransactionDate());
	}

	@Override
	public boolean isStillLoggedIn() throws WebSiteException {
		// Each check builds a fresh login page object on the current driver.
		return new TargoBankLoginPage(webClient).isLoggedIn();
	}

	@Override
	public void login(char[] password, String... loginParams) throws WebSiteException {
		// Fails before anything else if no Selenium driver is set.
		checkSeleniumDriverSet(webClient);

		// check parameters
		if (!(loginParams.length == 0)) {
			// Any extra login parameter is rejected; only kundenkennung and the password are used.
			throw new WebSiteException(I18N.tr("TargoBankWebSite.loginParameterNumberWrong"),
					WebSiteExceptionTypes.LOGIN_ERROR);
		}

		try {
			LoginPage loginPage = new TargoBankLoginPage(webClient);
			loginPage.login(kundenkennung, password);
		} catch (final WebSiteException e) {
			// Only LOGIN_FAILED and LOGIN_ERROR drop the cached password; other failure types keep
			// it.
			if (e.getType().equals(WebSiteExceptionTypes.LOGIN_FAILED) || e.getType().equals(WebSiteExceptionTypes.LOGIN_ERROR)) {
				PasswdCache.revoke("TargoBank", kundenkennung);
			}

			// Overwrite the char array containing the password
			Arrays.fill(password, ' ');

			// The caller's password array has already been blanked before the exception is
			// rethrown, on this path and on success alike.
			throw e;
		}

		// Overwrite the char array containing the password
		Arrays.fill(password, ' ');
	}

	/**
	 * logs off from targo bank page.
	 * 
	 * @throws WebSiteException
	 *           thrown in case logoff is unsuccessful
	 */
	@Override
	public void logoff() throws WebSiteException {

		// Without an active session it returns at once, and no cookies are saved.
		if (!isStillLoggedIn())
			return;

		if (!accountInfo.isStayLoggedIn()) {
			
			// With stay-logged-in set, this server logout is skipped, but the cookies below are
			// still saved.
			webClient.get("https://www.targobank.de//de/identification/deconnexion/deconnexion.cgi");
			String title = webClient.getTitle();
			// Success is judged only by the title of the page loaded after the logout request.
			if (!title.startsWith("Online-Banking Logout")) {
				throw new WebSiteException(I18N.tr("TargoBankWebSite.logoffFailed"), WebSiteExceptionTypes.LOGOFF_FAILED);
			}
			
			Logger.info(I18N.tr("TargoBankWebSite.logoffSuccessful"));
		}
		
		// Cookies are written after an explicit logout as well as when the session is kept.
		saveCookies("targo_cookies.dat");
	}

	/* (non-Javadoc)
	 * @see de.bravenor.mahoe.web.AbstractSeleniumWebSite#getStartdate()
	 */
	@Override
	protected Calendar getStartdate() {
		// getInstance supplies the current time; set(year, month, day) below leaves the
		// time-of-day fields unchanged.
		Calendar startCalendar = Calendar.getInstance();
		// Calendar months count from zero, so the month argument 7 names the month after the
		// seventh.
		startCalendar.set(2020, 7, 1);
		
		return startCalendar;
	}

}
