/*
 * Tests the Utils helpers that read German amounts, format IBANs, mask card numbers, split a
 * purpose text into purpose lines and pick the date a sync starts from. The first two tests need
 * nothing else. The last two start the host with Main.start() and create accounts and transactions
 * through Hibiscus' database service.
 */
package de.bravenor.mahoe.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.willuhn.jameica.Main;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** The helpers the web-site jobs read amounts, IBANs, card numbers and purposes with, and the date a sync starts from. */
class UtilsTest {

	@Test
	void germanAmountsWithSignSpacesAndCurrencyAreRead() {
		// The sign may stand apart, dots group thousands and the comma marks decimals. BigDecimal
		// equality also compares scale, so the result must keep two decimal places.
		assertEquals(new BigDecimal("-1234.56"), Utils.convertStringToBigDecimal("- 1.234,56 EUR"));
		assertEquals(new BigDecimal("400.00"), Utils.convertStringToBigDecimal("+400,00 EUR"));
		// A delta of 0 demands the exact double.
		assertEquals(-16.98, Utils.convertStringToDouble("-16,98 EUR"), 0);
		assertEquals(1234567.5, Utils.convertStringToDouble("1.234.567,50"), 0);
	}

	@Test
	void ibanIsGroupedInFoursAndCardNumberMaskedToTheLastFour() {
		// Lower-case letters and stray spaces are normalised first. The 22 characters then fall
		// into five groups of four plus "00".
		assertEquals("DE89 3704 0044 0532 0130 00", Utils.ibanFormater("de8937 04004405320130 00"));
		// A 16-digit number keeps its last four digits behind 12 X.
		assertEquals("XXXXXXXXXXXX1111", Utils.maskCardNummer("4111111111111111"));
	}

	@Test
	void purposeIsSplitIntoLinesOfAtMost35Characters() throws Exception {
		Main.start();
		Umsatz u = Settings.getDBService().createObject(Umsatz.class, null);
		// Surrounding whitespace and blank lines are dropped, so the two remaining lines become
		// the first and second purpose.
		Utils.loadUmsatz(u, "  Miete Maerz\r\n\r\nWohnung 3\n  ");
		assertEquals("Miete Maerz", u.getZweck());
		assertEquals("Wohnung 3", u.getZweck2());

		String exactly35 = "12345678901234567890123456789012345";
		// For 36 characters the test expects the first 34 in the first purpose and the remaining
		// "5X" in the second.
		Utils.loadUmsatz(u, exactly35 + "X");
		assertEquals(exactly35.substring(0, 34), u.getZweck());
		assertEquals("5X", u.getZweck2());
		Utils.loadUmsatz(u, exactly35);
		assertEquals(exactly35, u.getZweck());
	}

	@Test
	void syncStartsAtTheNewestBookedEntryButNotBeforeTheStartDate() throws Exception {
		Main.start();
		Konto konto = Settings.getDBService().createObject(Konto.class, null);
		konto.setBLZ("50220500");
		konto.setKontonummer("2");
		konto.store();
		Calendar start = Calendar.getInstance();
		start.setTime(date(2026, 1, 1));
		// With no stored transactions the start date itself comes back.
		assertEquals(date(2026, 1, 1), Utils.getLastUmsatzDate(konto, start));

		store(konto, date(2026, 3, 1), 0);
		store(konto, date(2026, 3, 10), 0);
		store(konto, date(2026, 3, 20), 2); // a pre-booking does not count
		assertEquals(date(2026, 3, 10), Utils.getLastUmsatzDate(konto, start));
		start.setTime(date(2026, 4, 1));
		// Once the start date is later than the newest booked entry, the start date wins.
		assertEquals(date(2026, 4, 1), Utils.getLastUmsatzDate(konto, start));
		assertNull(Utils.getLastUmsatzDate(null, start));
	}

	private static Date date(int y, int m, int d) {
		return Utils.localDateToDate(LocalDate.of(y, m, d));
	}

	private static void store(Konto konto, Date datum, int flags) throws Exception {
		Umsatz u = Settings.getDBService().createObject(Umsatz.class, null);
		u.setKonto(konto);
		u.setDatum(datum);
		u.setFlags(flags);
		u.store();
	}
}
