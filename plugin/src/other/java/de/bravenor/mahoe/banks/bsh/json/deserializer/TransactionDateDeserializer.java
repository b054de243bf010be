/*
 * Builds a Date for a transaction whose JSON value holds only the day. The month and year come
 * from TransactionMonth and TransactionYear objects found by walking up the parser's context
 * stack. The three parts are joined as "day.month.year" and parsed with a German formatter, giving
 * midnight in the system default time zone. Missing parts fall back to day 1, January and year
 * 2000.
 */
package de.bravenor.mahoe.banks.bsh.json.deserializer;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.bravenor.mahoe.banks.bsh.json.accountdetails.TransactionMonth;
import de.bravenor.mahoe.banks.bsh.json.accountdetails.TransactionYear;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.logging.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class TransactionDateDeserializer extends JsonDeserializer<Date> {

	/**
	 * "LLL" reads a standalone short month name in German, so the month text must match what that
	 * locale's data accepts.
	 */
	private final static DateTimeFormatter sdf = DateTimeFormatter.ofPattern("d.LLL.yyyy", Locale.GERMAN);

	private static final String SHORT_MONTH_PAT = "MMM";
	private static final String DEFAULT_MONTH = "Jan";

	@Override
	public Date deserialize(final JsonParser jsonParser,
			final DeserializationContext context) throws IOException {

		final SimpleDateFormat sdfMonth = new SimpleDateFormat(SHORT_MONTH_PAT, Locale.GERMAN);
		String month = DEFAULT_MONTH;
		int year = 2000;

		// The context two levels above the day value is checked for a TransactionMonth as its
		// current value. If it holds anything else, the month stays at the default.
		final JsonStreamContext jsonMonth = jsonParser.getParsingContext().getParent().getParent();

		// fetch month
		if (jsonMonth.getCurrentValue() instanceof TransactionMonth) {
			final TransactionMonth tMonth = (TransactionMonth) jsonMonth.getCurrentValue();
			month = tMonth.getName();

			if (StringUtils.isEmpty(month)) {
				month = DEFAULT_MONTH;
			}

			// "Mrz" is compared ignoring case and replaced by the text SimpleDateFormat produces
			// for March with "MMM" in German. That way the March name comes from locale data
			// instead of the abbreviation in the JSON.
			if ("Mrz".equalsIgnoreCase(month)) {
				final Calendar cal = Calendar.getInstance();
				cal.set(Calendar.MONTH, Calendar.MARCH);
				month = sdfMonth.format(cal.getTime());
			}
		}

		// Two further levels up from the month context, a TransactionYear is looked for. If none
		// is found, the year stays 2000.
		final JsonStreamContext jsonYear = jsonMonth.getParent().getParent();

		// fetch year
		if (jsonYear.getCurrentValue() instanceof TransactionYear) {
			final TransactionYear tYear = (TransactionYear) jsonYear.getCurrentValue();
			year = tYear.getYear();
		}

		String day = jsonParser.getText();

		if (StringUtils.isEmpty(day)) {
			day = "1";
		}

		// For example, day "7", month "Jan" and year 2023 give "7.Jan.2023". Pattern "d" accepts
		// one or two digits.
		final StringBuilder textDate = new StringBuilder(10);
		textDate.append(day).append('.').append(month).append('.').append(year);

		final LocalDate localDate;

		// DateTimeException also covers DateTimeParseException. The failing text is logged, then
		// the error is rethrown as a JsonParseException tied to the current parser.
		try {
			localDate = LocalDate.parse(textDate.toString(), sdf);
			final Date parse = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
			return parse;
		} catch (final DateTimeException e) {
			Logger.error(I18N.tr("TransactionDateDeserializer.parseDateFailed", textDate.toString()), e);

			throw new JsonParseException(jsonParser, I18N.tr("TransactionDateDeserializer.parsedateFailedExceptionText"), e);
		}
	}
}
