/*
 * Tests how Jackson reads one Schwäbisch Hall booking year into TransactionYear. read builds a
 * two-month document in which only the first month's name and its entry's day vary. The tests then
 * check the parsed saldo, amounts, dates and month number, or check that a bad month name or day
 * makes Jackson fail.
 */
package de.bravenor.mahoe.banks.bsh.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.bravenor.mahoe.banks.bsh.json.accountdetails.TransactionEntry;
import de.bravenor.mahoe.banks.bsh.json.accountdetails.TransactionYear;
import de.bravenor.mahoe.utils.Utils;

import java.math.BigDecimal;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/** Schwäbisch Hall's booking years: signed German amounts, the date built from day, German short month (also "Mrz") and year. */
class TransactionYearJsonTest {

	private static TransactionYear read(String month, String day) throws Exception {
		// Single quotes keep the JSON readable as a Java string, and replace turns them into
		// double quotes before parsing. The second month, Dez, always has an empty day, so each
		// call also exercises the default day.
		return new ObjectMapper().readValue(("{'year':2025,'saldo':'+ 1.234,56','month':[{'name':'" + month
				+ "','entries':[{'amount':'- 0,50','subject':'Gebuehr','day':'" + day + "'}]},"
				+ "{'name':'Dez','entries':[{'amount':'+ 100,00','subject':'Rate','day':''}]}]}").replace('\'', '"'),
				TransactionYear.class);
	}

	@Test
	void amountsAndDatesAreReadFromTheNestedMonths() throws Exception {
		TransactionYear year = read("Mrz", "31");
		assertEquals(new BigDecimal("1234.56"), year.getSaldo());
		TransactionEntry march = year.getMonth().get(0).getEntries().get(0);
		assertEquals(new BigDecimal("-0.50"), march.getAmount());
		assertEquals(LocalDate.of(2025, 3, 31), Utils.dateToLocalDate(march.getDate()));
		// "Mrz" gives 3, the same month as the date checked on the line above.
		assertEquals(3, year.getMonth().get(0).getMonthAsInt());
		TransactionEntry december = year.getMonth().get(1).getEntries().get(0);
		assertEquals(new BigDecimal("100.00"), december.getAmount());
		// no day given: the first of the month
		assertEquals(LocalDate.of(2025, 12, 1), Utils.dateToLocalDate(december.getDate()));
	}

	@Test
	void anUnknownMonthOrDayStopsReading() {
		// "Maerz" is rejected although "Mrz" is accepted, and a day of "x" is rejected too; both
		// surface as JsonProcessingException.
		assertThrows(JsonProcessingException.class, () -> read("Maerz", "1"));
		assertThrows(JsonProcessingException.class, () -> read("Feb", "x"));
	}
}
