package de.bravenor.mahoe.web;

import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.util.ApplicationException;

import java.util.List;

/**
 * The Interface WebSite.
 *
 * @param <I>
 *            the class to save the bank specific information for the konto.
 */
public interface WebSite<I extends WebAccountInformation> {

	/**
	 * Method to create the sepa-transfer.
	 *
	 * @throws WebSiteException
	 *             The exception is thrown, when the login was not successfull and with it it is not able to transmit the
	 *             sepa-transfers.
	 * @throws ApplicationException
	 */
	void createSepaTransfer(AuslandsUeberweisung transfer) throws WebSiteException, ApplicationException;

	/**
	 * return the basic information of the account.
	 *
	 * @return the basic information of the account.
	 * @throws WebSiteException
	 *             throws an exception, if the MethodGetLoginSite does not return the loginSite and/or if no account with
	 *             the given information can be found.
	 * @throws ApplicationException
	 */
	I getAccountInformation() throws WebSiteException, ApplicationException;

	/**
	 * Gets the account sheets (Kontoauszüge) as pdf (the order of the List is not necessary the order of the pdf).
	 *
	 * @return List of the account-sheets as pdf (as {@link MahoeKontoauszugPDF}).
	 * @throws WebSiteException
	 */
	List<MahoeKontoauszugPDF> getAccountSheets(I accountInformation) throws WebSiteException;

	/**
	 * Gets the booked transactions of the bank since the last fetch. <br>
	 * <br>
	 * The information can only be fetched, if the client is logged in the system. That implies, that the login()
	 * function was used before. <br>
	 * <br>
	 *
	 * @return List<Umsatz> a list with the booked transactions of the bank since the last fetch.
	 *         <hr>
	 *         <b>Warning:</b>The returned transactions may also consists pre-booked transactions. <hr>
	 * @throws WebSiteException
	 *             thrown, if the client is not logged in the system.
	 * @throws ApplicationException
	 */
	List<Umsatz> getBookedTransactions() throws WebSiteException, ApplicationException;

	/**
	 * Gets the messages of the bank since the last fetch.
	 * <br>
	 * <br>
	 * The information can only be fetched, if the client is logged in the system. That implies, that the login()
	 * function was used before.
	 *
	 * @param accountInfo
	 *            as {@link WebAccountInformation}
	 * @return int count of the saved messages
	 * @throws ApplicationException
	 * @throws WebSiteException
	 *             thrown, if the client is not logged in the system.
	 */
	int getMessages(I accountInfo) throws WebSiteException, ApplicationException;

	/**
	 * Gets the pre-booked transactions of the bank since the last fetch that were not stored at the last fetch. <br>
	 * <br>
	 * The information can only be fetched, if the client is logged in the system. That implies, that the login()
	 * function was used before. <br>
	 * <br>
	 *
	 * @return List<Umsatz> a list with the pre-booked transactions of the bank since the last fetch.
	 *         <hr>
	 *         <b>Warning:</b>The returned transactions may also consists <b>booked</b> transactions. <hr>
	 * @throws WebSiteException
	 *             thrown, if the client is not logged in the system.
	 * @throws ApplicationException
	 */
	List<Umsatz> getPreBookedTransactions() throws WebSiteException, ApplicationException;

	/**
	 * check if the login in the system is still existent.
	 *
	 * @return true, if the login in the system is still existent. If it returns false, it is necessary to logon the
	 *         again.
	 * @throws WebSiteException
	 *             the web site exception
	 */
	boolean isStillLoggedIn() throws WebSiteException;

	/**
	 * This method is able to login inside the bank account website.<br>
	 * In the abstract reading methods, it is necessary to call the login method. If the login was not successfull, no
	 * transactions can be read.
	 *
	 * @param password
	 *            the password for the bank's website.
	 * @param options
	 *            the further information necessary to login in the bank's web site.
	 * @throws WebSiteException
	 */
	void login(char[] password, String... options) throws WebSiteException;

	/**
	 * This method is able to logoff from the bank account website.
	 *
	 * @throws WebSiteException
	 */
	void logoff() throws WebSiteException;
}
