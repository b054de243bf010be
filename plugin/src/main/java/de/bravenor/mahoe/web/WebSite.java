package de.bravenor.mahoe.web;

import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.util.ApplicationException;

import java.util.List;

/**
 * Part of myHBCIonline (Mahoe)
 */
public interface WebSite<I extends WebAccountInformation> {

	/**
	 * Places the given transfer through the bank's website. WebSiteException signals a problem on
	 * the website, and ApplicationException a problem on the Jameica side, the same split the
	 * other methods of this interface use. Methods that take or return account information use
	 * each implementation's own type I.
	 */
	void createSepaTransfer(final AuslandsUeberweisung transfer) throws WebSiteException, ApplicationException;

	/**
	 * @return The initially stored account information and added to these
	 *         information the containing information on the account overview
	 *         page.
	 * @throws WebSiteException
	 *             If any information could not be retrieved.
	 * @throws ApplicationException 
	 */
	I getAccountInformation() throws WebSiteException, ApplicationException;

	/**
	 * Returns all PDF-files of the bank's account sheets.
	 *
	 * @param accountInfo
	 *            The setting information of the bank account.
	 * @return A list of all the PDF files in bytes from the Kontoauszug page of
	 *         this bank account.
	 * @throws WebSiteException
	 *             If any information could not be retrieved.
	 */
	List<MahoeKontoauszugPDF> getAccountSheets(final I accountInfo)
			throws WebSiteException;

	/**
	 * @return The end of day transactions read from the bank's website, not the HBCI API.
	 * @throws WebSiteException
	 *             If any information could not be retrieved.
	 * @throws ApplicationException 
	 */
	List<Umsatz> getBookedTransactions() throws WebSiteException, ApplicationException;

	/**
	 * Stores the bank account messages into the Jameica database.
	 *
	 * @param accountInfo
	 *            The setting information of the bank account.
	 * @return The number of stored bank account messages.
	 * @throws WebSiteException
	 * @throws ApplicationException 
	 *             In case of any problem with the web communication or the data
	 *             transformation or the underlying Jameica API.
	 */
	int getMessages(final I accountInfo) throws WebSiteException, ApplicationException;

	/**
	 * @return The pre-booked transactions read from the bank's website, not the HBCI API.
	 * @throws WebSiteException
	 *             If any information could not be retrieved.
	 * @throws ApplicationException 
	 */
	List<Umsatz> getPreBookedTransactions() throws WebSiteException, ApplicationException;

	/**
	 * @return whether the current session is still logged in
	 * @throws WebSiteException
	 */
	@Deprecated
	boolean isStillLoggedIn() throws WebSiteException;
	
	/**
	 * Logs in to the bank's website.
	 *
	 * @param pass
	 *            The password.
	 * @param loginParams
	 *            Additional login information.
	 *
	 * @throws WebSiteException
	 *             If any additional necessary information that is not the
	 *             password is wrong.
	 */
	void login(final char[] pass, final String... loginParams) throws WebSiteException;

	/**
	 * Performes a logOff for the current user.
	 */
	void logoff() throws WebSiteException;

}
