/*
 * Turns a JSON value into a java.util.Date by reading it as a tree node, taking its text and
 * parsing it with a German day.month.year pattern. Text that cannot be parsed becomes a Jackson
 * JsonParseException carrying a localized message and the original ParseException.
 */
package de.bravenor.mahoe.banks.bsh.json.deserializer;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import de.bravenor.mahoe.utils.I18N;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BshDateDeserializer extends JsonDeserializer<Date> {

	private static final String PATTERN = "dd.MM.yyyy";

	@Override
	public Date deserialize(final JsonParser jsonParser,
			final DeserializationContext context) throws IOException {

		// A fresh SimpleDateFormat is built on each call because SimpleDateFormat is not
		// thread-safe. Its default lenient mode rolls over out-of-range values, so "31.02.2024" is
		// read as 2 March 2024.
		final SimpleDateFormat sdf = new SimpleDateFormat(PATTERN, Locale.GERMAN);

		final ObjectCodec objectCodec = jsonParser.getCodec();
		final JsonNode node = objectCodec.readTree(jsonParser);

		final String textValue = node.asText();

		try {
			// For example, "05.03.2024" becomes 5 March 2024 at midnight in the default time zone.
			return sdf.parse(textValue);
		} catch (final ParseException e) {
			throw new JsonParseException(jsonParser,
					I18N.tr("BshDateDeserializer.parseDateFailed"), e);
		}
	}
}
