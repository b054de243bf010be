package de.bravenor.mahoe.web;

/**
 * <p>
 * An exception thrown if something went wrong while communicating with the
 * broker's website. The Exception has a type to describe the issue.
 *
 * @see WebSiteExceptionTypes
 *
 */
public class WebSiteException extends Exception {

    /**
     * Serialization version id.
     */
    private static final long serialVersionUID = 3682535546017597734L;

    /** The type of the exception. */
    private final transient WebSiteExceptionTypes type;

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param message
     *            The message of the exception.
     * @param cause
     *            The throwable which cause this exception to be thrown.
     */
    public WebSiteException(final String message, final Throwable cause) {
        // The type is left null, so getType returns null for exceptions built this way.
        this(message, null, cause);
    }

    /**
     * Constructs a new exception with the specified detail message and type.
     *
     * @param message
     *            The message of the exception.
     * @param type
     *            The type which exception is thrown.
     */
    public WebSiteException(final String message, final WebSiteExceptionTypes type) {
        // No cause is attached.
        this(message, type, null);
    }

    /**
     * Constructs a new exception with the specified detail message, type and cause.
     *
     * @param message
     *            The message of the exception.
     * @param type
     *            The type which exception is thrown.
     * @param cause
     *            The throwable which cause this exception to be thrown.
     */
    public WebSiteException(final String message, final WebSiteExceptionTypes type, final Throwable cause) {
        super(message, cause);
        // The type is transient and is therefore lost on serialization, so a deserialized
        // exception reports null.
        this.type = type;
    }

    /**
     * @return the type
     */
    public WebSiteExceptionTypes getType() {
        // May be null. Callers must handle a missing type.
        return type;
    }

}
