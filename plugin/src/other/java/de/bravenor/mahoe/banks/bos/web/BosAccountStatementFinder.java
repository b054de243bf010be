/*
 * Collects account statement PDFs for one account by driving the Selenium browser session owned by
 * the given BosWebSite. startSearch opens the account through BosWebSiteHelper, clicks the
 * statements button and waits for the statements table. It then walks the table rows, reading the
 * statement number, year and end date from each row. Each linked PDF is fetched through WebUtils
 * and passed to addStatement. The scan ends at the first row whose end date lies before
 * lastStatementDate.
 */
package de.bravenor.mahoe.banks.bos.web;

import de.bravenor.mahoe.statements.AbstractAccountStatementFinder;
import de.bravenor.mahoe.statements.MahoeAccountStatement;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.WebUtils;
import de.bravenor.mahoe.web.SeleniumWebSite;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class BosAccountStatementFinder extends AbstractAccountStatementFinder<BosWebAccountInformation> {

	/**
	 * Taken from the website at construction; if the site later replaces its driver, this finder
	 * keeps the old one.
	 */
	private final WebDriver driver;

	private final SeleniumWebSite website;

	/**
	 * Standard-Konstruktor.
	 * 
	 * @param accountInfo
	 *            Informationen zum Konto.
	 * @param website
	 *            die Website-Instanz mit dem Selenium-Treiber.
	 */
	public BosAccountStatementFinder(final BosWebAccountInformation accountInfo, BosWebSite website) {
		super(null, accountInfo);
		this.website = website;
		this.driver = website.getDriver();
	}

	/**
	 * Search und lade pdfs herunter.
	 * 
	 * @throws WebSiteException
	 *             - im Fehler-Fall
	 */
	@Override
	protected void startSearch() throws WebSiteException {
		// Row end dates must have the form day.month.year, e.g. 05.03.2019; anything else throws
		// ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
		try {
			final String accountNumber = accountInfo.getKonto().getKontonummer();
			BosWebSiteHelper.findAndOpenAccount(driver, accountNumber);
			// Must come before the table lookup: it clicks the button and waits until this same
			// table is present.
			openAccountSheets();

			WebElement table = driver
					.findElement(By.xpath("/html/body/form/table/tbody/tr/td/div[2]/table/tbody/tr[2]/td/div/div/span[2]/div[2]/table"));
			Logger.debug("Table: " + table.getText());

			List<WebElement> rows = table.findElements(By.tagName("tr"));
			for (WebElement row : rows) {
				Logger.debug("Zellen: " + row.findElements(By.tagName("td")).size());

				// The union xpath finds the first cell in header rows (th) and data rows (td)
				// alike; the header row is then recognized by its text.
				WebElement cell1 = row.findElement(By.xpath("td[1] | th[1]"));
				if ("Auszugsnummer".equals(cell1.getText())) { // Erste Zeile der Tabelle ignorieren
					continue;
				}

				WebElement link = row.findElement(By.xpath("td[1]/a"));
				String toDate = row.findElement(By.xpath("td[3]")).getText();
				Date pdfDate = sdf.parse(toDate);
				// Returns rather than continues, so the first row older than lastStatementDate
				// ends the whole scan and no later row is read.
				if (pdfDate.before(this.lastStatementDate)) {
					return;
				}
				// Example: cell text 2019-3 gives year 2019 from the first four characters and
				// number 3 from the text after the hyphen; non-numeric text there throws
				// NumberFormatException, which is not caught here.
				final String yearText = cell1.getText().substring(0, 4);
				final String numberText = cell1.getText().substring(cell1.getText().indexOf('-') + 1);
				final Integer year = Integer.valueOf(yearText);
				final Integer number = Integer.valueOf(numberText);
				final byte[] data = WebUtils.getSeleniumPdfAsByteArray(this.website, link);

				// A row whose download yields null is skipped without error.
				if (data != null) {
					final MahoeAccountStatement statementInfo = new MahoeAccountStatement(pdfDate, "Bank of Scotland");
					statementInfo.setYear(year);
					statementInfo.setNumber(number);
					this.addStatement(statementInfo, data);
				}

			}
		} catch (final RemoteException e) {
			// A RemoteException, such as from reading the account number, ends the search as a
			// WebSiteException.
			Logger.error(I18N.tr("BosAccountStatementFinder.accountNumberNotSet"));
			throw new WebSiteException(I18N.tr("BosAccountStatementFinder.accountNumberNotSet"), e);
		} catch (ParseException e) {
			// An unparseable end date is only logged; the search ends quietly after the statements
			// already added.
			Logger.error(I18N.tr("TargoBankWebSite.parsePdfDateFailed", e.getMessage()), e);
		}

	}

	private void openAccountSheets() {
		WebElement actSheetBtn = driver
				.findElement(By.xpath("/html/body/form/table/tbody/tr/td/div[2]/table/tbody/tr[2]/td/div/div/div/ul/li[1]/input"));
		actSheetBtn.click();
		// Waits up to 10 seconds; if the table doesn't appear, Selenium's TimeoutException
		// propagates to the caller.
		WebDriverWait wait = new WebDriverWait(driver, 10);
		wait.until(ExpectedConditions.presenceOfElementLocated(
				By.xpath("/html/body/form/table/tbody/tr/td/div[2]/table/tbody/tr[2]/td/div/div/span[2]/div[2]/table")));

	}
}
