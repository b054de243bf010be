package de.bravenor.mahoe.banks.targobank.assistant;

import de.bravenor.mahoe.assistant.CreateInfo;

/**
 * Contains data to create a TargoBank account.
 */
public class TargoBankCreateInfo extends CreateInfo {
	/**
	 * Filled by the create dialog. cardNumber equals cardAccount when the user left it empty
	 * there, and both have whitespace removed. login is kept exactly as typed, including spaces.
	 */
	private String cardAccount;
	private String cardNumber;
	private String login;
	private boolean stayLoggedIn;

	/**
	 * @return the cardAccount
	 */
	public String getCardAccount() {
		return cardAccount;
	}
	/**
	 * @return the cardNumber
	 */
	public String getCardNumber() {
		return cardNumber;
	}
	/**
	 * @return the login
	 */
	public String getLogin() {
		return login;
	}
	/**
	 * @return the stayLoggedIn
	 */
	public boolean isStayLoggedIn() {
		return stayLoggedIn;
	}
	/**
	 * @param cardAccount the cardAccount to set
	 */
	public void setCardAccount(String cardAccount) {
		this.cardAccount = cardAccount;
	}
	/**
	 * @param cardNumber the cardNumber to set
	 */
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	/**
	 * @param login the login to set
	 */
	public void setLogin(String login) {
		this.login = login;
	}
	/**
	 * @param stayLoggedIn the stayLoggedIn to set
	 */
	public void setStayLoggedIn(boolean stayLoggedIn) {
		this.stayLoggedIn = stayLoggedIn;
	}
}
