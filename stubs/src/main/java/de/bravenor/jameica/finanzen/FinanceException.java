/* Replacement of the maker's finanzen library (not fetched): failure of a quote query with its kind. */
package de.bravenor.jameica.finanzen;

public class FinanceException extends Exception {
	private static final long serialVersionUID = 1L;
	private final FinanceExceptionType type;

	public FinanceException(final String message, final FinanceExceptionType type, final Throwable cause) {
		super(message, cause);
		this.type = type;
	}

	public FinanceExceptionType getType() {
		return type;
	}
}
