/*
 * Parses a signed German-formatted amount such as "+ 1.234,56" or "- 12,00" into a BigDecimal. It
 * uses a DecimalFormat whose positive and negative prefixes each include a space.
 */
package de.bravenor.mahoe.banks.bsh.json.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Custom JSON-Deserializer for money entries
 */
public class MoneyDeserializer extends JsonDeserializer<BigDecimal> {

	/**
	 * The positive subpattern needs the prefix "+ " and the negative one "- ". With the German
	 * locale, '.' is the grouping separator and ',' the decimal separator.
	 */
	private static final String PATTERN = "+ #,##0.00;- #,##0.00";

	@Override
	public BigDecimal deserialize(final JsonParser jsonParser,
			final DeserializationContext context) throws IOException {

		final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
		final DecimalFormat format = (DecimalFormat) numberFormat;

		format.applyPattern(PATTERN);
		format.setParseBigDecimal(true);

		final String textValue = jsonParser.getText();
		// This parse overload returns null instead of throwing when the prefix does not match,
		// e.g. "1.234,56" without a sign. Text after the number is ignored. setParseBigDecimal
		// makes the cast hold.
		return (BigDecimal) format.parse(textValue, new ParsePosition(0));
	}
}
