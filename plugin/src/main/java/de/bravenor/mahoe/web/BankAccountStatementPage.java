package de.bravenor.mahoe.web;

import de.willuhn.jameica.hbci.rmi.Umsatz;

import java.util.Date;
import java.util.List;

/**
 * Page containing the account statements.
 *
 */
public interface BankAccountStatementPage {

	/**
	 * @return Whether or not there is a next page.
	 */
	boolean accountLinksHasNextPage();

	/**
	 * @return The next account statement page.
	 * @see BankAccountStatementPage#hasNextPage()
	 */
	BankAccountStatementPage getNextPage();

	/**
	 * Compiles a list of transactions.
	 *
	 * @param oldestDate
	 *            The lowest date to consider in the table.
	 *
	 * @return The transaction list.
	 *
	 * @throws WebSiteException
	 *             If an error occurs while parsing the transactions.
	 */
	List<Umsatz> getTransactions(final Date oldestDate) throws WebSiteException;

	/**
	 * @return <code>true</code> If there is a next account statement page, else
	 *         false.
	 */
	boolean hasNextPage();
}
