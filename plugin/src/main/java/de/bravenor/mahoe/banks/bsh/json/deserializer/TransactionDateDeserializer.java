/*
 * Turns a JSON day-of-month string into a Date by taking the month name and year from the objects
 * that enclose it during deserialization. It walks two parsing-context levels up to look for a
 * TransactionMonth, and two more to look for a TransactionYear. It joins day, month and year as
 * day.month.year and parses that with a German-locale pattern. A missing day falls back to 1, a
 * missing month to Jan and a missing year to 2000; if parsing fails, the error is logged and
 * rethrown as a JsonParseException.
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

public class TransactionDateDeserializer extends JsonDeserializer<Date>
{

	/**
	 * Expects an unpadded day, a German short month name and a four-digit year, separated by dots.
	 */
	private static final DateTimeFormatter sdf = DateTimeFormatter.ofPattern("d.LLL.yyyy",Locale.GERMAN);

	private static final String SHORT_MONTH_PAT = "MMM";

	private static final String DEFAULT_MONTH = "Jan";

	@Override
	public Date deserialize(JsonParser jsonParser, DeserializationContext context) throws IOException
	{
		SimpleDateFormat sdfMonth = new SimpleDateFormat(SHORT_MONTH_PAT,Locale.GERMAN);
		String month = DEFAULT_MONTH;

		int year = 2000;

		// If the context two levels up does not hold a TransactionMonth, the month stays at the
		// default Jan.
		JsonStreamContext jsonMonth = jsonParser.getParsingContext().getParent().getParent();
		if (jsonMonth.getCurrentValue() instanceof TransactionMonth)
		{
			TransactionMonth tMonth = (TransactionMonth) jsonMonth.getCurrentValue();
			month = tMonth.getName();
			if (StringUtils.isEmpty(month))
			{
				month = DEFAULT_MONTH;
			}

			// this is the most awkward hack
			if ("Mrz".equalsIgnoreCase(month))
			{
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.MONTH, 2);
				month = sdfMonth.format(cal.getTime());
			}
		}

		// Two further levels up should hold the TransactionYear; otherwise the year stays 2000.
		JsonStreamContext jsonYear = jsonMonth.getParent().getParent();
		if (jsonYear.getCurrentValue() instanceof TransactionYear)
		{
			TransactionYear tYear = (TransactionYear) jsonYear.getCurrentValue();
			year = tYear.getYear();
		}

		String day = jsonParser.getText();
		if (StringUtils.isEmpty(day))
		{
			day = "1";
		}

		// piece date together
		StringBuilder textDate = new StringBuilder(10);
		// For example, day "5", month "Jan" and year 2021 give "5.Jan.2021".
		textDate.append(day).append('.').append(month).append('.').append(year);
		try
		{
			LocalDate localDate = LocalDate.parse(textDate.toString(), sdf);
			// The date is midnight in the JVM's default time zone.
			return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
		} catch (DateTimeException e)
		{
			// Logs the assembled text before rethrowing, so the failing input can be seen in the
			// log.
			Logger.error(I18N.tr("TransactionDateDeserializer.parseDateFailed", textDate.toString()), e);
			throw new JsonParseException(jsonParser, I18N.tr("TransactionDateDeserializer.parsedateFailedExceptionText"), e);
		}
	}

}
