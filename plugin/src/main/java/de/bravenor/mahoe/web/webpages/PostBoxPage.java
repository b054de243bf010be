package de.bravenor.mahoe.web.webpages;

import java.util.Date;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Account sheets and other documents have separate read positions that are reset independently.
 * Each item pairs a Date with a document of type T.
 */
public interface PostBoxPage<T> {

    /**
     * True, if there is some Kontoauszug.
     */
    boolean hasNextAccountSheet();

    /**
     * True, if there is another document.
     */
    boolean hasNextDocument();

    /**
     * Get next Kontoauszug.
     *
     * @return The next Kontoauszug.
     * @throws NoSuchElementException If there is no more document.
     */
    Pair<Date, T> nextAccountSheet() throws NoSuchElementException;

    /**
     * Get next document.
     *
     * @return The document.
     * @throws NoSuchElementException If there is no more document.
     */
    Pair<Date, T> nextDocument() throws NoSuchElementException;

    /**
     * Reset the read position to the beginning. After a call to this method the following call to nextAccountSheet() returns the first Kontoauszug.
     */
    void resetAccountSheetReadPosition();

    /**
     * Reset the read position to the beginning. After a call to this method the following call to nextDocument() returns the first document.
     */
    void resetDocumentsReadPosition();
}
