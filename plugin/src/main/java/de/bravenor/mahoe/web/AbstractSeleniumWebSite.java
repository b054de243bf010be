package de.bravenor.mahoe.web;

import de.bravenor.mahoe.MahoeMain;
import de.bravenor.mahoe.Settings;
import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.SeleniumCookie;
import de.bravenor.mahoe.utils.WebUtilsSelenium;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Level;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Date;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.remote.RemoteWebDriver;

/**
 * The driver and the download folder are static, so every site subclass shares one Firefox session
 * and one folder. getWebClient reuses that session while it responds and creates a new one only
 * when none is alive.
 */
public abstract class AbstractSeleniumWebSite<I extends WebAccountInformation, M extends AbstractBankMessages<WebDriver, I>>
extends AbstractWebSite<WebDriver, I, M> {

	/**
	 * The mime type of pdf files.
	 */
	private static final String MIME_TYPE_PDF = "application/pdf";
	
	/**
	 * Lock for the download directory mutual exclusion.
	 */
	private static final Object LOCK = new Object() {};

	/**
	 * The Selenium Web Driver instance. Only <strong>this</strong> instance 
	 * should be used, which overrides all the Web Driver instances in the super classes. 
	 */
	private static WebDriver driver;
	
	/**
	 * Folder to store the downloads.
	 */
	private static Path tmpDownloadFld;

	/**
	 * Gets the content of an account sheet as a byte array.
	 * 
	 * @param document 
	 * 		The {@link Pair} of date and pdf link.
	 * @param webClient 
	 * 		The client to get the pdf. 
	 *
	 * @return The pdfs content.
	 * 
	 * @throws WebSiteException 
	 * 		If something goes wrong during downloading the PDF.
	 */
	public static byte[] getAccountSheetAsByteArray(final Pair<Date, ?> document, final WebDriver webClient)
			throws WebSiteException {

		// If the value is neither a String nor a WebElement, this stays empty and the check below
		// throws.
		byte[] pdf = new byte[] {};

		if (document.getValue() instanceof String) {
			final String pdfLink = (String) document.getValue();
			pdf = WebUtilsSelenium.getSeleniumPdfAsByteArray(webClient, pdfLink);
			// A single retry when the first attempt returns no bytes. A second empty result ends
			// in the exception below.
			if (pdf.length == 0) {
				pdf = WebUtilsSelenium.getSeleniumPdfAsByteArray(webClient, pdfLink);
			}
		} else if (document.getValue() instanceof WebElement) {
			final WebElement pdfLink = (WebElement) document.getValue();
			de.willuhn.logging.Logger
					.debug(document.getKey().toString() + ":" + pdfLink.getText());
			// The link is brought into view before it is used for the download.
			WebUtilsSelenium.scrollTo(webClient, pdfLink);
			pdf = WebUtilsSelenium.getSeleniumPdfAsByteArray(webClient, pdfLink);
			if (pdf.length == 0) {
				pdf = WebUtilsSelenium.getSeleniumPdfAsByteArray(webClient, pdfLink);
			}
		}

		if (pdf.length == 0) {
			throw new WebSiteException(I18N.tr("AbstractWebSite.atLeastOneDownloadFailed"),
					WebSiteExceptionTypes.FILE_DOWNLOAD_FAILED);
		}

		return pdf;
	}

	/**
	 * Returns the temporary download directory, creating it if necessary.
	 * 
	 * @return The download directory.
	 * @throws ApplicationException 
	 * 		If the temporary directory could not be created.
	 */
	public static Path getDownloadsDirectory() throws ApplicationException {
		synchronized (LOCK) {
			if (tmpDownloadFld == null) {
				try {
					// Created once and then reused. The Firefox profile stores this exact path as
					// its download directory, so later calls recreate the same path rather than a
					// new one.
					tmpDownloadFld = Files.createTempDirectory("selleniumdownloads_");
				} catch (final IOException ex) {
					throw new ApplicationException(I18N.tr("AbstractSeleniumWebSite.failedToCreateTmpFolder"), ex);
				}
			} else {
				if (!tmpDownloadFld.toFile().exists()) {
					try {
						Files.createDirectory(tmpDownloadFld);
					} catch (final IOException e) {
						// Failure is only logged, and the path is still returned.
						Logger.error(e.getLocalizedMessage(), e);
					}
				}
			}
		}

		return tmpDownloadFld;
	}

	/**
	 * Quits the web driver and deletes the download directory.
	 */
	public static void shutDown() {
		if (driver != null) {
			driver.quit();
		}
		try {
			// getDownloadsDirectory recreates the folder if it is missing, so this call can create
			// it just before it is deleted.
			final Path dir = getDownloadsDirectory();
			FileUtils.deleteDirectory(dir.toFile());
		} catch (IOException | ApplicationException e) {
			Logger.error(I18N.tr("AbstractSeleniumWebSite.failedToDeleteTmpFolder"), e);
		}

	}

	/**
	 * @param konto The account information from the Jameica database.
	 * @throws WebSiteException 
	 */
	protected AbstractSeleniumWebSite(final Konto konto) throws WebSiteException {
		super(konto);
	}

	/**
	 * Saves the browser cookies into the given file.
	 * 
	 * @param backupFileName The file to store the cookies in.
	 */
	public void saveCookies(final String backupFileName) {
		final Set<Cookie> cok = driver.manage().getCookies();
		Logger.debug("Cookies: " + cok.toString());
		// save cookies for next autologin
		try {
			SeleniumCookie.write(driver, backupFileName);
		} catch (final ApplicationException e) {
			final StatusBarMessage msg = new StatusBarMessage(
					"Browser-Cookies konnten nicht gespeichert werden. Evtl. mussen Logindaten öfter eingegeben werden.",
					StatusBarMessage.TYPE_INFO);
			Application.getMessagingFactory().sendMessage(msg);
		}

	}

	/**
	 * Checks the webclient the will be used. If it is <code>null</code> it will
	 * be instanziated.
	 * @param driver the web driver
	 * 
	 * @throws WebSiteException 
	 */
	protected void checkSeleniumDriverSet(final WebDriver driver) throws WebSiteException {
		if (driver == null) {
			getWebClient();
		}
		if (webClient == null) {
			throw new WebSiteException(I18N.tr("AbstractSeleniumWebSite.selDriverNotSetMsg"),
					WebSiteExceptionTypes.SELENIUM_NOT_INSTALLED);
		}
		try {
			// getTitle serves as a liveness probe. A WebDriverException means the browser session
			// is gone, and getWebClient rebuilds it.
			webClient.getTitle();
		} catch (final WebDriverException e) {
			getWebClient();
		}
	}

	/**
	 * Checks without implicit waiting whether an element exists on the current page.
	 * 
	 * @param byId The locator of the element.
	 * @return <code>true</code> if at least one matching element exists.
	 */
	protected boolean elementExits(final By byId) {
		// A zero implicit wait makes findElements return at once when nothing matches, instead of
		// waiting out the timeout. Afterwards the wait is set to 3 s, whatever it was before.
		webClient.manage().timeouts().implicitlyWait(Duration.ofMillis(0));
		final boolean exists = webClient.findElements(byId)
				.size() != 0;
		webClient.manage().timeouts().implicitlyWait(Duration.ofSeconds(3));
		return exists;
	}

	@Override
	protected synchronized WebDriver getWebClient() {

		// Adopts a client that was assigned to the instance field before the shared driver was
		// set.
		if (driver == null && webClient != null) {
			driver = webClient;
		}

		if (driver != null) {
			try {
				// getPageSource is the liveness check. On failure both references are cleared so
				// that a fresh driver is created below.
				driver.getPageSource();
				webClient = driver;
			} catch (final WebDriverException e) {
				driver = null;
				webClient = null;
			}
		}

		if (webClient == null && driver == null) {

			// createNewDriver leaves driver null when no usable geckodriver path is configured,
			// and null is then returned.
			createNewDriver();
			webClient = driver;
		} else {
			// A reused driver's profile still points at the old download path, so a deleted folder
			// is recreated there.
			if (tmpDownloadFld != null && !tmpDownloadFld.toFile().exists()) {
				try {
					Files.createDirectory(tmpDownloadFld);
				} catch (final IOException e) {
					Logger.error(e.getLocalizedMessage(), e);
				}
			}
		}
		return driver;
	}

	/**
	 * Creates a new instance of the Firefox Selenium driver.
	 */
	private void createNewDriver() {

		Logger.info("Creating new Firefox GeckoDriver instance...");

		String tmpdir = "";
		try {
			// On failure tmpdir stays empty, and the download preference below is set to an empty
			// string.
			tmpdir = getDownloadsDirectory().toString();
		} catch (final ApplicationException e) {
			Logger.error(e.getLocalizedMessage(), e);
		}
		final String path = Application.getPluginLoader()
				.getPlugin(MahoeMain.class)
				.getManifest()
				.getPluginDir();
		final File sourceProfile = new File(path, "ffProfile");
		final FirefoxProfile fxProfile = new FirefoxProfile(sourceProfile);

		// set pdf path and type
		fxProfile.setPreference("browser.download.folderList", 2);
		fxProfile.setPreference("browser.download.manager.showWhenStarting", false);
		fxProfile.setPreference("browser.download.dir", tmpdir);
		fxProfile.setPreference("browser.download.useDownloadDir", true);
		fxProfile.setPreference("browser.helperApps.neverAsk.saveToDisk", MIME_TYPE_PDF);
		fxProfile.setPreference("browser.helperApps.neverAsk.openFile", MIME_TYPE_PDF);
		fxProfile.setPreference("browser.helperApps.alwaysAsk.force", false);
		// With pdf.js off, PDFs are saved to the download folder instead of being shown in a tab.
		fxProfile.setPreference("pdfjs.disabled", true);
		fxProfile.setPreference("pdfjs.enabledCache.state", false);

		final FirefoxOptions options = new FirefoxOptions();
		options.setProfile(fxProfile);

		
		final String selDriver = Settings.getSeleniumDriver();
		final Path driverPath = Paths.get(selDriver);
		// A driver is created only when the setting is non-empty and names an existing file.
		// Otherwise the user gets a status bar message and driver keeps its previous value.
		if (StringUtils.isNotEmpty(selDriver) && driverPath.toFile().exists()) {
			System.setProperty("webdriver.gecko.driver", selDriver);
			synchronized (LOCK) {
				driver = new FirefoxDriver(options);
			}
			if (Logger.getLevel().getValue() <= Level.DEBUG.getValue()) {
				((RemoteWebDriver) driver).setLogLevel(java.util.logging.Level.ALL);
			} else {
				((RemoteWebDriver) driver).setLogLevel(java.util.logging.Level.OFF);
			}

			// Read from the session capabilities for the log only.
			final String driverVersion = (String) ((RemoteWebDriver) driver).getCapabilities().getCapability("moz:geckodriverVersion");
			final String browserVersion = ((RemoteWebDriver) driver).getCapabilities().getBrowserVersion();
			Logger.info("GeckoDriver Version: " + driverVersion + " - Browserversion: " + browserVersion);

		} else {
			Logger.warn(I18N.tr("AbstractSeleniumWebSite.selDriverNotSet"));
			final StatusBarMessage msg = new StatusBarMessage(I18N.tr("AbstractSeleniumWebSite.selDriverNotSetMsg"), StatusBarMessage.TYPE_ERROR);
			Application.getMessagingFactory().sendMessage(msg);
		}
	}
}
