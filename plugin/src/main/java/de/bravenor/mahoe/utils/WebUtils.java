package de.bravenor.mahoe.utils;

import com.gargoylesoftware.htmlunit.html.HtmlAnchor;

import de.bravenor.mahoe.web.SeleniumWebSite;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.commons.io.IOUtils;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.FluentWait;

/**
 * The Class WebUtils.
 */
public final class WebUtils {

	/** Die Konstante, die den Link-Tag beinhaltet. */
	public static final String TAG_HREF = "href";

	/** Die Konstante, die den table-row-Tag beinhaltet. */
	public static final String TAG_TR = "tr";

	/** Die Konstante, die den table-data-Tag beinhaltet. */
	public static final String TAG_TD = "td";

	/**
	 * Privater Konstruktor, damit keine Objekte erzeugt werden.
	 */
	private WebUtils() {

	}

	/**
	 * Die Methode liest in einem HTMLAncor ein Link, spricht das Dokument an
	 * und transformiert im InputStream in ein Byte-Array.
	 *
	 * @param link
	 *            Das zu lesende Dokument.
	 * @return Ein byt-Array, welches das Konto.pdf enthält.
	 */
	public static byte[] getPdfAsByteArray(HtmlAnchor link) {
		// Stays null if reading the response fails. The error is only logged, so callers must
		// check for null.
		byte[] data = null;
		try (InputStream is = link.click().getWebResponse().getContentAsStream()) {
			data = IOUtils.toByteArray(is);
		} catch (IOException e) {
			Logger.error(e.getMessage());
		}

		return data;
	}

	/**
	 * The Method downloads the pdf-URL with Selenium and loads it in a byte-array.
	 *
	 * @param seleniumWebsite The Selenium-website providing the WebDriver and the downloads directory.
	 * @param pdfLink         The pdf-URL-link.
	 * @return The pdf as byte[].
	 */
	public static byte[] getSeleniumPdfAsByteArray(SeleniumWebSite seleniumWebsite, WebElement pdfLink) {
		WebDriver driver = seleniumWebsite.getDriver();
		byte[] data = null;
		String link = pdfLink.getAttribute("href");
		// Drops a fixed 29-character prefix and a 2-character suffix from the href, then splits
		// the rest on commas. An href shorter than 31 characters throws
		// StringIndexOutOfBoundsException. An href with fewer than three arguments throws
		// ArrayIndexOutOfBoundsException.
		link = link.substring(29, link.length() - 2);
		String[] args = link.split(",");
		// to get only the fName with ""
		String fileName = args[2].substring(1, args[2].length() - 1);
		Logger.debug("Downloading file: " + fileName);
		// The file name has to be taken from the href before the click starts the browser
		// download.
		pdfLink.click();
		try {
			@SuppressWarnings("deprecation")
			FluentWait<WebDriver> wait = new FluentWait<>(driver).withTimeout(Duration.ofSeconds(60))
					.pollingEvery(Duration.ofMillis(200));
			File fileToCheck = seleniumWebsite.getDownloadsDirectory().resolve(fileName).toFile();
			// Polls every 200 ms for up to 60 s, about 300 checks. On timeout the exception is
			// logged and null is returned.
			wait.until(wd -> fileToCheck.exists());
			data = Files.readAllBytes(fileToCheck.toPath());
			// Deleting the file after reading means a later download with the same name is not
			// found at once by the wait.
			Files.delete(fileToCheck.toPath());
		} catch (ApplicationException | IOException | TimeoutException e1) {
			Logger.error(I18N.tr("WebUtils.errorDownloadAccountSheet", fileName), e1);
		}
		return data;
	}

}
