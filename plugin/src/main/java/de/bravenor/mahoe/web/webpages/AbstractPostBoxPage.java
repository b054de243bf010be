/*
 * Implements the PostBoxPage cursors over two lists of date and document pairs, one for account
 * sheets and one for other documents. Subclasses must fill accountSheetDocuments and
 * otherDocuments before any has or next call, because those methods read the lists' sizes. Each
 * list has its own read position, which starts at zero and is reset independently.
 */
package de.bravenor.mahoe.web.webpages;

import de.bravenor.mahoe.utils.I18N;

import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.tuple.Pair;
import org.openqa.selenium.WebDriver;

public abstract class AbstractPostBoxPage<I, T> extends SeleniumWebPage implements PostBoxPage<T> {

    protected final I accountInfo;

    protected int accountSheetsPosition;
    protected int documentsPosition;

    protected List<Pair<Date, T>> accountSheetDocuments;
    protected List<Pair<Date, T>> otherDocuments;

    protected AbstractPostBoxPage(WebDriver driver, I accountInfo) {
        super(driver);
        this.accountInfo = accountInfo;
    }

    @Override
    public boolean hasNextAccountSheet() {
        return this.accountSheetsPosition < this.accountSheetDocuments.size();
    }

    @Override
    public boolean hasNextDocument() {
        return this.documentsPosition < this.otherDocuments.size();
    }

    @Override
    public Pair<Date, T> nextAccountSheet() throws NoSuchElementException {
        // The position is raised before the bounds check, so it counts entries consumed. With two
        // sheets, the first two calls return indexes 0 and 1, and a third call moves the position
        // to 3 and throws.
        this.accountSheetsPosition++;
        if (this.accountSheetsPosition > this.accountSheetDocuments.size()){
            throw new NoSuchElementException(I18N.tr("PostBoxPage.noMoreDocuments"));
        } else {
            return this.accountSheetDocuments.get(this.accountSheetsPosition -1 );
        }
    }

    @Override
    public Pair<Date, T> nextDocument() throws NoSuchElementException{
        this.documentsPosition++;
        if (this.documentsPosition > this.otherDocuments.size()){
            throw new NoSuchElementException(I18N.tr("PostBoxPage.noMoreDocuments"));
        } else {
            return this.otherDocuments.get(this.documentsPosition -1 );
        }
    }

    /**
     * Rewinding to zero lets the same list be read again from its first entry. The list itself is
     * not reloaded.
     */
    @Override
    public void resetAccountSheetReadPosition() {
        this.accountSheetsPosition = 0;
    }

    @Override
    public void resetDocumentsReadPosition() {
        this.documentsPosition = 0;
    }
}
