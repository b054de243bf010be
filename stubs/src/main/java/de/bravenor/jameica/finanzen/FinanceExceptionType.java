/* Replacement of the maker's finanzen library (not fetched): the kinds of failure of a quote query. */
package de.bravenor.jameica.finanzen;

public enum FinanceExceptionType {
	/** The service knows no stock for the given search or id. */
	DATA_NOT_FOUND,
	/** The service could not be reached or answered with an error. */
	CONNECTION_FAILED
}
