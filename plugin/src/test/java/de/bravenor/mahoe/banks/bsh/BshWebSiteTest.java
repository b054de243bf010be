/*
 * Starts the web host once and creates a single Schwäbisch Hall account that all tests share, so
 * stored transactions and messages carry over between tests. Before each test, the cached password
 * for the customer is revoked and the right one is set again. That way a wrong password set by one
 * test leaves no trace, and each run asks the callback anew. One test edits the site's JSON data
 * file between runs to book one more transaction on the site.
 */
package de.bravenor.mahoe.banks.bsh;

import static de.bravenor.mahoe.banks.WebSiteTestHost.NOTES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.bravenor.mahoe.banks.WebSiteTestHost;
import de.bravenor.mahoe.banks.bsh.web.BshWebSite;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.PasswdCache;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.util.ApplicationException;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.bsh.BshData;

/** Schwäbisch Hall synchronized from its web-site stand-in: transactions, balance, messages, wrong password. */
class BshWebSiteTest {

	private static final String KD = "4711123456";
	/**
	 * Created once in setUp and reused by every test.
	 */
	private static Konto konto;

	@BeforeAll
	static void setUp() throws Exception {
		WebSiteTestHost.start();
		konto = WebSiteTestHost.konto(SchwaebischHall.BLZ, "6012345678", "A01", KD, null);
	}

	@BeforeEach
	void password() {
		// Without the revoke, a password cached by an earlier run would be used, and the callback,
		// with its wrong-password case, would not be asked.
		PasswdCache.revoke(SchwaebischHall.NAME, KD);
		WebSiteTestHost.password = "bauspar1";
	}

	@Test
	void syncBringsTransactionsAndBalanceAndAChangeOnTheSiteWithoutDuplicates() throws Exception {
		WebSiteTestHost.sync(konto);
		assertEquals(6, konto.getUmsaetze().size());
		assertEquals(5636.42, konto.getSaldo(), 0.001);
		assertEquals("98765432", konto.getMeta("Vertragsnummer (VTN)", null));
		// After the sync, the sub-account "A01" reads "A01%2".
		assertEquals("A01%2", konto.getUnterkonto());
		BshWebSite site = BshWebSite.getInstance(konto);
		site.login("bauspar1".toCharArray()); // the run logged off
		String comment = site.getAccountInformation().getComment();
		// The expected line is "Freistellungsauftrag: …" followed by the suggested amount in
		// brackets and a newline.
		assertTrue(comment.contains("Freistellungsauftrag: 100.00 EUR (vorgeschlagener Betrag: 10.00 EUR)\n"), comment);

		// the site books one more; the next run adds only that one
		File file = WebSiteTestHost.data("bsh");
		// Reads the data file, appends a booking to the first contract of the first customer and
		// writes the file back. The 100.00 raises the balance from 5636.42 to 5736.42 and the
		// count from 6 to 7.
		ObjectMapper mapper = new ObjectMapper();
		BshData data = mapper.readValue(file, BshData.class);
		BshData.Booking b = new BshData.Booking();
		b.date = "2026-12-01";
		b.subject = "Sparrate Dezember";
		b.amount = new BigDecimal("100.00");
		data.customers.get(0).contracts.get(0).transactions.add(b);
		mapper.writeValue(file, data);

		WebSiteTestHost.sync(konto);
		assertEquals(7, konto.getUmsaetze().size());
		assertEquals(5736.42, konto.getSaldo(), 0.001);
	}

	@Test
	void unreadMessagesLandOnceAndAreMarkedReadOnTheSite() throws Exception {
		WebSiteTestHost.sync(konto);
		// A second run must not store the messages again, so exactly 2 remain.
		WebSiteTestHost.sync(konto);

		List<String> messages = WebSiteTestHost.messages(SchwaebischHall.BLZ);
		assertEquals(2, messages.size(), messages.toString());
		assertTrue(messages.stream().anyMatch(m -> m.contains("Ihr Jahreskontoauszug 2025 steht bereit.")), messages.toString());
		BshData data = new ObjectMapper().readValue(WebSiteTestHost.data("bsh"), BshData.class);
		// After the runs, every message in the site's data file is marked read.
		assertTrue(data.customers.get(0).messages.stream().allMatch(m -> m.read));
	}

	@Test
	void wrongPasswordEndsInTheLoginFailedMessage() throws Exception {
		WebSiteTestHost.password = "falsch";
		assertThrows(ApplicationException.class, () -> WebSiteTestHost.sync(konto));
		// NOTES is shared across tests, so the check is contains rather than equality.
		assertTrue(NOTES.contains(I18N.tr("MahoeSynchronizeBackend.loginFailed")), NOTES.toString());
	}
}
