/*
 * Checked exception that carries only a message text.
 */
package de.bravenor.mahoe.pdfextractor;

public class InvalidCardNumberException extends Exception {
	
	public InvalidCardNumberException(String string) {
		super(string);
	}

	private static final long serialVersionUID = 8800710270769987087L;

}
