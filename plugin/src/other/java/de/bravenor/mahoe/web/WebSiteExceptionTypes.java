package de.bravenor.mahoe.web;

/**
 * The Enum WebSiteExceptionTypes is the enum which shows the different types of the error, which could happen during
 * the proceeding of the bankTransactions.
 *
 */
public enum WebSiteExceptionTypes {

	/** The bank is not reachable. */
	WEBSITE_NOT_REACHABLE,

	/** the login failed because of errors during the login-process */
	LOGIN_ERROR,

	/** The login failed because of wrong inputs. */
	LOGIN_FAILED,

	/**
	 * The Error during the transmission is forwarded by the error-code of the server (if the request failed because of
	 * login shortcomings, the transmission commands are not authorised).
	 */
	HTTP_STATUS_CODE,

	/** the konto was not found. */
	KONTO_NOT_FOUND,

	/** Das Abrufen der Kontodetails ist gescheitert. */
	READ_ACCOUNT_DETAILS_FAILED,

	/** loading of an bank side html-page failed. */
	PAGE_NOT_FOUND,

	/** The service of the bank is unavailable. */
	SERVICE_UNAVAILABLE,

	/* Die Konstante für den Fehler beim Abloggen */
	LOGOFF_FAILED, TRANSFER_FAILED, FINAL_TRANSFER_FAILED,

	/** The operation is not supported. */
	OPERATION_NOT_SUPPORTED, ACCOUNT_INFO_WRONG, SELENIUM_NOT_INSTALLED

}
