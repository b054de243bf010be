/*
 * Starts the host and the local bank sites once for the class through WebSiteTestHost and creates
 * BCEE accounts keyed by LuxTrust id and IBAN. Before each sync, the test sets the password and
 * the one-time answer the callback will return. The first test syncs a current account, then a
 * second IBAN of the same customer. The second test expects an IBAN the bank does not list to fail
 * with the plug-in's message and a login-failed note.
 */
package de.bravenor.mahoe.banks.bcee;

import static de.bravenor.mahoe.banks.WebSiteTestHost.NOTES;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenor.mahoe.banks.WebSiteTestHost;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.util.ApplicationException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** BCEE synchronized from its web-site stand-in (login gate, account page, CSV export), and an account it does not list. */
class BceeWebSiteTest {

	@BeforeAll
	static void setUp() throws Exception {
		WebSiteTestHost.start();
	}

	/**
	 * The account number is the IBAN's last eight characters, e.g. LU280019400644750000 gives
	 * 44750000. The BIC is set afterwards, so the account is stored a second time.
	 */
	private static Konto konto(String user, String iban) throws Exception {
		Konto k = WebSiteTestHost.konto(Bcee.BLZ, iban.substring(iban.length() - 8), "", user, iban);
		k.setBic("BCEELULLXXX");
		k.store();
		return k;
	}

	@Test
	void syncBringsBookedAndPendingTransactionsAndBalanceOfEachAccount() throws Exception {
		Konto konto = konto("LT4711", "LU280019400644750000");
		WebSiteTestHost.password = "spuerkeess1";
		WebSiteTestHost.answer = "135790";
		WebSiteTestHost.sync(konto);

		assertEquals(6, konto.getUmsaetze().size());
		// Counts transactions flagged as not yet booked: of the 6, exactly 1 must be pending.
		int pending = 0;
		for (DBIterator<Umsatz> list = konto.getUmsaetze(); list.hasNext();) {
			pending += list.next().hasFlag(Umsatz.FLAG_NOTBOOKED) ? 1 : 0;
		}
		assertEquals(1, pending);
		assertEquals(9821.45, konto.getSaldo(), 0.001);

		// the customer's second account, in the same session
		Konto savings = konto("LT4711", "LU670019512345678000");
		// Password and answer keep the values set above for the second account.
		WebSiteTestHost.sync(savings);
		assertEquals(1, savings.getUmsaetze().size());
		assertEquals(10012.34, savings.getSaldo(), 0.001);
	}

	@Test
	void accountTheBankDoesNotListEndsInThePluginsMessage() throws Exception {
		Konto konto = konto("LT0815", "LU780019876543210000");
		WebSiteTestHost.password = "kachkeis2";
		WebSiteTestHost.answer = "246802";
		ApplicationException e = assertThrows(ApplicationException.class, () -> WebSiteTestHost.sync(konto));
		assertTrue(e.getMessage().contains(I18N.tr("BceeWebSite.loginFailedunknownReason")), e.getMessage());
		// NOTES is static and shared by every test in the JVM, so the check is contains rather
		// than equality.
		assertTrue(NOTES.contains(I18N.tr("MahoeSynchronizeBackend.loginFailed")), NOTES.toString());
	}
}
