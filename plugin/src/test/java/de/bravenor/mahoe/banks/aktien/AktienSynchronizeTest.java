/*
 * Stores holdings as transactions on a depot, each with a share count in its purpose text and a
 * listing id in its meta. The test synchronizes through AktienTestHost and compares the balance
 * that sync returns. A replacement callback collects notes to the user, and the finally block puts
 * the original callback back. After the first run, one quote is changed on the quote server and
 * the next run must reflect it. A run on a second depot must leave the first depot's balance as it
 * was.
 */
package de.bravenor.mahoe.banks.aktien;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.system.Application;
import de.willuhn.jameica.system.ApplicationCallback;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** Aktien: the depot's balance is the sum of shares times the stand-in's current quote. */
class AktienSynchronizeTest {

	/**
	 * The purpose text is the translated amount label followed by the count as typed, so counts
	 * appear with German grouping ("1.000") or a decimal comma ("10,5"). The listing id is set as
	 * meta after store().
	 */
	private static Umsatz holding(final Konto k, final String name, final String amount, final String id) throws Exception {
		final Umsatz u = Settings.getDBService().createObject(Umsatz.class, null);
		u.setKonto(k);
		u.setGegenkontoName(name);
		u.setZweck(I18N.tr("AktienSettingsController.amount") + amount);
		u.setDatum(new Date());
		u.setValuta(new Date());
		u.store();
		u.setMeta(Aktien.STOCK_ID, id);
		return u;
	}

	@Test
	void balanceFollowsTheQuote() throws Exception {
		AktienTestHost.start();
		final Konto depot = AktienTestHost.depot("99999990");
		final Umsatz siemens = holding(depot, "Siemens AG", "10,5", "1002");
		// "1.000" counts as one thousand shares, matching the 1000 × 29.815 expected below.
		holding(depot, "Deutsche Telekom AG", "1.000", "2001");
		// Id 9999 has no quote, and the next holding's count "unbekannt" is no number; both add
		// nothing to the balance.
		holding(depot, "Gibt es nicht AG", "3", "9999");
		holding(depot, "Siemens Altbestand", "unbekannt", "1002");
		final Konto other = AktienTestHost.depot("99999989");
		holding(other, "SAP SE", "2", "3001");

		final List<String> notes = new CopyOnWriteArrayList<>();
		final ApplicationCallback callback = Application.getCallback();
		Application.setCallback(new ApplicationCallback() {
			@Override
			public void notifyUser(final String text) {
				notes.add(text);
			}
		});
		try {
			// 10.5 x 182.36 + 1000 x 29.815; the unknown stock and the one without a count add nothing and are named to the user
			assertEquals(1914.78 + 29815.00, AktienTestHost.sync(depot), 0.001);
			// Both skipped holdings arrive in one single note, one line each, in the form "- name,
			// ID: id".
			assertTrue(notes.size() == 1 && notes.get(0).contains(":\n- ") && notes.get(0).contains("- Gibt es nicht AG, ID: 9999\n")
					&& notes.get(0).contains("- Siemens Altbestand, ID: 1002\n"), notes.toString());
			// the exchange is stored as the holding's comment
			final String comment = ((Umsatz) Settings.getDBService().createObject(Umsatz.class, siemens.getID())).getKommentar();
			assertTrue(comment != null && comment.startsWith(I18N.tr("AktienSynchronizeJobKontoauszug.exchange")), comment);

			// With the Siemens quote at 190.00, the holding is worth 10.5 × 190.00 = 1995.00.
			AktienTestHost.quote("1002", "190.00");
			assertEquals(1995.00 + 29815.00, AktienTestHost.sync(depot), 0.001);
			// a second depot's run leaves the first one's balance as it is
			assertEquals(462.20, AktienTestHost.sync(other), 0.001);
			// The balance is read back from the database, not from an object held in memory.
			assertEquals(1995.00 + 29815.00, AktienTestHost.load(depot).getSaldo(), 0.001);
		} finally {
			Application.setCallback(callback);
		}
	}
}
