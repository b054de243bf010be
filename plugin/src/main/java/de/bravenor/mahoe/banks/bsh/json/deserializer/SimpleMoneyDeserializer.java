/*
 * Parses an unsigned German-formatted amount such as "1.234,56" into the BigDecimal 1234.56. It
 * uses a DecimalFormat with '.' grouping and ',' decimals taken from the German locale.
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
public class SimpleMoneyDeserializer extends JsonDeserializer<BigDecimal> {

	/**
	 * With no explicit negative subpattern, a leading "-" is still accepted and yields a negative
	 * value.
	 */
	private static final String PATTERN = "#,##0.00";

	@Override
	public BigDecimal deserialize(final JsonParser jsonParser,
			final DeserializationContext context) throws IOException {

		final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
		final DecimalFormat format = (DecimalFormat) numberFormat;

		format.applyPattern(PATTERN);
		format.setParseBigDecimal(true);

		final String textValue = jsonParser.getText();
		// Unparseable text yields null rather than an exception. Trailing characters after the
		// number are ignored.
		return (BigDecimal) format.parse(textValue, new ParsePosition(0));
	}
}
