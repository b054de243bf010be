/*
 * Holds a post box page's documents as two date-tagged lists, account sheets and other documents,
 * and walks each with its own cursor. Subclasses must fill both lists before any has/next call,
 * because those methods read the lists directly.
 */
package de.bravenor.mahoe.banks.santander.webpages;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.webpages.PostBoxPage;
import de.bravenor.mahoe.web.webpages.SeleniumWebPage;

import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.tuple.Pair;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public abstract class AbstractPostBoxPage<I> extends SeleniumWebPage implements PostBoxPage {
	protected final I accountInfo;

	protected int accountSheetsPosition;

	protected int documentsPosition;

	protected List<Pair<Date, WebElement>> accountSheetDocuments;

	protected List<Pair<Date, WebElement>> otherDocuments;

	protected AbstractPostBoxPage(WebDriver driver, I accountInfo) {
		super(driver);
		this.accountInfo = accountInfo;
	}

	@Override
	public boolean hasNextAccountSheet() {
		return accountSheetsPosition < accountSheetDocuments.size();
	}

	@Override
	public boolean hasNextDocument() {
		return documentsPosition < otherDocuments.size();
	}

	@Override
	public Pair<Date, WebElement> nextAccountSheet() throws NoSuchElementException {
		// The cursor counts sheets already returned and is raised before the bounds check: with
		// two sheets, the third call sets it to 3 and throws, and hasNextAccountSheet stays false.
		accountSheetsPosition++;
		if (accountSheetsPosition > accountSheetDocuments.size()) {
			throw new NoSuchElementException(I18N.tr("PostBoxPage.noMoreDocuments"));
		}
		return accountSheetDocuments.get(accountSheetsPosition - 1);
	}

	@Override
	public Pair<Date, WebElement> nextDocument() throws NoSuchElementException {
		// Same scheme as the sheets: the item index is the position minus one.
		documentsPosition++;
		if (documentsPosition > otherDocuments.size()) {
			throw new NoSuchElementException(I18N.tr("PostBoxPage.noMoreDocuments"));
		}
		return otherDocuments.get(documentsPosition - 1);
	}
}
