/*
 * Checked exception that carries only a message text to its caller.
 */
package de.bravenor.mahoe.pdfextractor;

public class InvalidCardNumber extends Exception {

    private static final long serialVersionUID = 8800710270769987087L;

    public InvalidCardNumber (String message) {
        super(message);
    }

}
