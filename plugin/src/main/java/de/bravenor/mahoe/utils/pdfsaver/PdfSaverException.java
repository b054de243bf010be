/*
 * Checked exception for failures while saving PDFs, carrying an optional PdfSaverExceptionTyp.
 * Only the message-and-type constructor sets that type.
 */
package de.bravenor.mahoe.utils.pdfsaver;

public class PdfSaverException extends Exception {

	/** Seriennummer */
	private static final long serialVersionUID = -3968621607319744568L;

	private final PdfSaverExceptionTyp typ;

	public PdfSaverException() {
		this(null);
	}

	/**
	 * @param message
	 */
	public PdfSaverException(String message) {
		super(message);
		typ = null;
	}

	/**
	 *
	 * @param message
	 * @param typ
	 */
	public PdfSaverException(String message, PdfSaverExceptionTyp typ) {
		super(message);
		this.typ = typ;
	}

	/**
	 * @param message
	 * @param cause
	 */
	public PdfSaverException(String message, Throwable cause) {
		super(message, cause);
		typ = null;
	}

	/**
	 * @return the typ
	 */
	public PdfSaverExceptionTyp getTyp() {
		// May be null, since three of the four constructors leave the type unset.
		return typ;
	}

}
