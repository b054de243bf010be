package de.bravenor.mahoe.web;

/**
 * The Class WebSiteException implements an Exception class, to allow throwing Exceptions with {@link WebSiteExceptionTypes} class.
 *
 */
public class WebSiteException extends Exception {

	/** Default Serial-ID */
	private static final long serialVersionUID = 3682535546017597734L;

	/** the type of the Exception */
	private final transient WebSiteExceptionTypes type;

	/**
	 * Constructor.
	 *
	 * @param message
	 *            the message.
	 * @param type
	 *            the type of the exception.
	 */
	public WebSiteException(String message, WebSiteExceptionTypes type) {
		// No cause.
		this(message, type, null);
	}

	/**
	 * Constructor.
	 *
	 * @param message
	 *            the message.
	 * @param cause
	 *            the throwable cause-object.
	 */
	public WebSiteException(String message, Throwable cause) {
		// type stays null, so callers of getType must handle null.
		this(message, null, cause);
	}

	/**
	 * Constructor.
	 *
	 * @param message
	 *            the message.
	 * @param type
	 *            the type of the exception.
	 * @param cause
	 *            the throwable cause-object.
	 */
	public WebSiteException(String message, WebSiteExceptionTypes type, Throwable cause) {
		super(message, cause);
		this.type = type;
	}

	/**
	 * Gets the type of the exception.
	 *
	 * @return the type of the exception.
	 */
	public WebSiteExceptionTypes getType() {
		// null when built without a type. The field is transient, so it is also null after
		// deserialisation.
		return type;
	}

}
