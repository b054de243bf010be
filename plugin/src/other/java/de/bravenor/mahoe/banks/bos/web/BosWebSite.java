/*
 * Drives the bank's web interface through a Firefox Selenium session and offers login, logoff,
 * account info, booked transactions and statement PDFs. getInstance keeps one shared instance per
 * customer number. The WebDriver is built in getWebClient, which also sets up a temporary download
 * folder. The methods that use the browser first check for that driver, and if it is missing they
 * post a status bar error and throw. Queries go to BosWebSiteHelper with the driver and the
 * account number, and statements are collected by a BosAccountStatementFinder sharing this driver.
 * logoff ends the browser and deletes the download folder.
 */
package de.bravenor.mahoe.banks.bos.web;

import com.gargoylesoftware.htmlunit.WebClient;

import de.bravenor.mahoe.Settings;
import de.bravenor.mahoe.statements.AbstractAccountStatementFinder;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.AbstractWebSite;
import de.bravenor.mahoe.web.MahoeKontoauszugPDF;
import de.bravenor.mahoe.web.SeleniumWebSite;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchSessionException;
import org.openqa.selenium.SessionNotCreatedException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * <p>
 * Klasse, die der Dartellung der Bank Of Scotland Website dient ( if apllicable ) mit getter um relevante Informationen zu bekommen.
 * </p>
 */
@SuppressWarnings("unused")
public final class BosWebSite extends AbstractWebSite<BosWebAccountInformation, BosBankMessages> implements SeleniumWebSite {

	/**
	 * Key for the text of every exception thrown when no driver exists.
	 */
	private static final String I18N_BOS_WEB_SITE_SEL_DRIVER_NOT_SET = "BosWebSite.selDriverNotSet";

	/** I18N-Key fuer nicht gesetzte Konto-Nummer. */
	private static final String I18N_BOS_WEB_SITE_ACCOUNT_NUMBER_NOT_SET = "BosWebSite.accountNumberNotSet";

	/** MIME-Type als String: PDF. */
	private static final String MIME_TYPE_PDF = "application/pdf";

	/**
	 * Singleton.
	 */
	private static BosWebSite webSite = null;

	/**
	 * Null until getWebClient finds the configured gecko driver file and starts Firefox; a later
	 * getWebClient call replaces it.
	 */
	private WebDriver driver;

	/**
	 * Customer number read from the Konto; getInstance compares it to decide whether the shared
	 * instance can be reused.
	 */
	private final String userName;

	/**
	 * Created lazily by getDownloadsDirectory and reset to null by logoff, so the next session
	 * gets a fresh folder.
	 */
	private Path tmpDownloadFld;

	/**
	 * @param konto
	 *            Information zum Konto.
	 * @return Instanz von BosWebSite.
	 * @throws WebSiteException
	 *             wenn etwas nicht stimmt.
	 * @throws ApplicationException
	 *             wenn die Kundennummer nicht gelesen werden kann.
	 */
	public static BosWebSite getInstance(final Konto konto) throws WebSiteException, ApplicationException {
		String userName = null;
		try {
			userName = konto.getKundennummer();
		} catch (final RemoteException e) {
			final String msg = I18N.tr("AbstractWebSite.loginMissing");
			Logger.error(msg, e);
			throw new ApplicationException(msg, e);
		}

		// With the same customer number, the existing instance and its driver stay and only the
		// last transaction date is refreshed, counted from getStartdate; the Konto passed in is
		// used just for that date. A different number replaces the shared instance as is.
		if (webSite == null) {
			webSite = new BosWebSite(konto, userName);
		} else if (webSite.userName.equals(userName)) {
			// Konto ggf aktualisieren
			final Date lastTransacDate = Utils.getLastUmsatzDate(konto, webSite.getStartdate());
			webSite.accountInfo.setLastTransactionDate(lastTransacDate);
		} else {
			webSite = new BosWebSite(konto, userName);
		}

		return webSite;
	}

	/**
	 * @param konto
	 *            Information zum Konto.
	 * @param accountName
	 *            Benutzername.
	 * @throws WebSiteException
	 *             wenn etwas nicht stimmt.
	 */
	private BosWebSite(final Konto konto, final String accountName) throws WebSiteException {
		super(konto);
		userName = accountName;
	}

	@Override
	public void createSepaTransfer(final AuslandsUeberweisung aUeberweisung) throws WebSiteException, ApplicationException {

	}

	@Override
	public BosWebAccountInformation getAccountInformation() throws WebSiteException, ApplicationException {
		// Unlike the other driver checks, this one throws ApplicationException.
		if (driver == null) {
			driverNotSendMsg();
			throw new ApplicationException(I18N.tr(I18N_BOS_WEB_SITE_SEL_DRIVER_NOT_SET));
		}
		try {
			final String accountNumber = accountInfo.getKonto().getKontonummer();
			return BosWebSiteHelper.getAccountInfo(driver, accountInfo, accountNumber);
		} catch (final RemoteException e) {
			Logger.error(I18N.tr("BosWebSite.accountNumberNotSet"));
			throw new ApplicationException(I18N.tr("BosWebSite.accountNumberNotSet"), e);
		}
	}

	@Override
	public List<MahoeKontoauszugPDF> getAccountSheets(final BosWebAccountInformation accountInfo) throws WebSiteException {
		if (driver == null) {
			driverNotSendMsg();
			throw new WebSiteException(I18N.tr(I18N_BOS_WEB_SITE_SEL_DRIVER_NOT_SET), WebSiteExceptionTypes.SERVICE_UNAVAILABLE);
		}

		// The finder reuses this site's driver, so the statements page is opened in the current
		// browser session.
		final AbstractAccountStatementFinder<BosWebAccountInformation> accountSheets = new BosAccountStatementFinder(accountInfo, this);
		accountSheets.findStatements();
		return accountSheets.getSheets();
	}

	@Override
	public List<Umsatz> getBookedTransactions() throws WebSiteException, ApplicationException {
		if (driver == null) {
			driverNotSendMsg();
			throw new WebSiteException(I18N.tr(I18N_BOS_WEB_SITE_SEL_DRIVER_NOT_SET), WebSiteExceptionTypes.SERVICE_UNAVAILABLE);
		}
		try {
			final String accountNumber = accountInfo.getKonto().getKontonummer();
			return BosWebSiteHelper.getBookedTransactions(driver, accountInfo, accountNumber);
		} catch (final RemoteException e) {
			Logger.error(I18N.tr(I18N_BOS_WEB_SITE_ACCOUNT_NUMBER_NOT_SET));
			throw new ApplicationException(I18N.tr(I18N_BOS_WEB_SITE_ACCOUNT_NUMBER_NOT_SET), e);
		}
	}

	@Override
	public Path getDownloadsDirectory() throws ApplicationException {
		// Synchronized so concurrent callers create only one temp folder; the field is read after
		// leaving the lock.
		synchronized (this) {

			if (tmpDownloadFld == null) {
				try {
					// Only a prefix is given; the system picks the temp location and a unique
					// suffix.
					tmpDownloadFld = Files.createTempDirectory("selleniumdownloads_");
				} catch (IOException ex) {
					throw new ApplicationException(I18N.tr("BosWebSite.failedToCreateTmpFolder"), ex);
				}
			}
		}
		return tmpDownloadFld;
	}

	@Override
	public WebDriver getDriver() {
		return driver;
	}

	@Override
	public List<Umsatz> getPreBookedTransactions() throws WebSiteException, ApplicationException {
		// Returns a new empty list on each call; pending transactions are not read.
		return new ArrayList<>();
	}

	@Override
	public boolean isStillLoggedIn() throws WebSiteException {
		if (driver == null) {
			driverNotSendMsg();
			throw new WebSiteException(I18N.tr(I18N_BOS_WEB_SITE_SEL_DRIVER_NOT_SET), WebSiteExceptionTypes.SERVICE_UNAVAILABLE);
		}
		String check = "";
		// Each wait below allows one second.
		WebDriverWait wait = new WebDriverWait(driver, 1);
		try {
			// Starts from the top document; on success the driver is left inside frame_top.
			driver.switchTo().defaultContent();
			wait.until(ExpectedConditions.frameToBeAvailableAndSwitchToIt(By.name("frame_top")));
			wait.until(ExpectedConditions.elementToBeClickable(By.name("btnContinue")));
			check = driver.getPageSource();
		} catch (TimeoutException | NoSuchSessionException | SessionNotCreatedException e) {
			Logger.debug("Timeout aufgetretten --> also nicht angemeldet.");
		}
		// A page source that contains Abmelden counts as logged in.
		return check.contains("Abmelden");
	}

	@Override
	public void login(final char[] password, final String... loginParams) throws WebSiteException {
		if (driver == null) {
			driverNotSendMsg();
			throw new WebSiteException(I18N.tr(I18N_BOS_WEB_SITE_SEL_DRIVER_NOT_SET), WebSiteExceptionTypes.SERVICE_UNAVAILABLE);
		}
		Logger.debug("Starte mit Login f\u00fcr Benutzername " + userName);

		// No extra parameters are accepted; only the customer number and the password are used.
		if (loginParams.length != 0) {
			throw new WebSiteException(I18N.tr("AbstractBankWebSite.loginParameterNumberWrong"), WebSiteExceptionTypes.LOGIN_ERROR);
		}

		// getTitle probes the session; if the browser session is gone, getWebClient starts a new
		// Firefox and replaces driver before the helper logs in.
		try {
			driver.getTitle();
		} catch (NoSuchSessionException | SessionNotCreatedException e) {
			getWebClient();
		}
		BosWebSiteHelper.login(driver, userName, CharBuffer.wrap(password));

	}

	@Override
	public void logoff() throws WebSiteException {
		if (driver == null) {
			driverNotSendMsg();
			throw new WebSiteException(I18N.tr(I18N_BOS_WEB_SITE_SEL_DRIVER_NOT_SET), WebSiteExceptionTypes.SERVICE_UNAVAILABLE);
		}
		// The helper logs off in the still-running browser before quit closes it.
		BosWebSiteHelper.logoff(driver);
		driver.quit();
		try {
			// If no folder exists yet, getDownloadsDirectory creates one here, which is then
			// deleted; failures are only logged, so logoff still completes.
			Path dir = getDownloadsDirectory();
			FileUtils.deleteDirectory(dir.toFile());
			synchronized (this) {
				// Cleared so the next getDownloadsDirectory call creates a new folder.
				tmpDownloadFld = null;
			}
		} catch (IOException | ApplicationException e) {
			Logger.error(I18N.tr("BosWebSite.faileToDeleteTmpFolder"), e);
		}

	}

	@Override
	protected Calendar getStartdate() {
		// Only year, month and day are set; the time of day stays that of the call.
		final Calendar startCalendar = Calendar.getInstance();
		startCalendar.set(2016, Calendar.JANUARY, 1);
		return startCalendar;
	}

	@Override
	protected WebClient getWebClient() {

		// Stays empty if the temp folder can't be created, and the profile then gets an empty
		// download dir.
		String tmpdir = "";
		try {
			tmpdir = getDownloadsDirectory().toString();
		} catch (ApplicationException e) {
			Logger.error(I18N.tr("BosWebSite.failedToCreateTmpFolder"), e);
		}
		FirefoxOptions options = new FirefoxOptions();

		FirefoxProfile fxProfile = new FirefoxProfile();
		// Value 2 makes Firefox save to browser.download.dir; together with the neverAsk setting
		// and the disabled built-in PDF viewer, PDF links are saved there without a dialog.
		fxProfile.setPreference("browser.download.folderList", 2);
		fxProfile.setPreference("browser.download.manager.showWhenStarting", false);
		fxProfile.setPreference("browser.download.dir", tmpdir);
		fxProfile.setPreference("browser.download.useDownloadDir", true);
		fxProfile.setPreference("browser.helperApps.neverAsk.saveToDisk", MIME_TYPE_PDF); 
		fxProfile.setPreference("browser.helperApps.alwaysAsk.force", false);
		fxProfile.setPreference("pdfjs.disabled", true);
		fxProfile.setPreference("pdfjs.enabledCache.state", false);
		options.setProfile(fxProfile);
		
		final String selDriver = Settings.getSeleniumDriver();
		final Path driverPath = Paths.get(selDriver);
		// The configured driver path must be non-empty and must exist; otherwise only the status
		// bar message is sent and driver keeps its previous value.
		if (StringUtils.isNotEmpty(selDriver) && Files.exists(driverPath)) {
			// The gecko driver property is set before FirefoxDriver is constructed, which reads
			// it.
			System.setProperty("webdriver.gecko.driver", selDriver);
			driver = new FirefoxDriver(options);

		} else {
			driverNotSendMsg();
		}

		// Returns null; the method's effect is the driver it assigns.
		return null;
	}

	private void driverNotSendMsg() {
		// Informs the user through the status bar; callers throw their own exception afterwards.
		final StatusBarMessage msg = new StatusBarMessage(I18N.tr("BosWebSite.selDriverNotSetMsg"), StatusBarMessage.TYPE_ERROR);
		Application.getMessagingFactory().sendMessage(msg);
	}
}
