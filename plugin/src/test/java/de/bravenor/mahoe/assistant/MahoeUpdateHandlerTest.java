/*
 * Stores three accounts straight into the Hibiscus database: two under the old Mahoe backend class
 * name, with TargoBank and Schwäbisch Hall bank codes, and one under the HBCI backend. It then
 * resets the plug-in's "backend class updated" flag, registers the update handler and sends a
 * SYSTEM_STARTED message. Each account is reloaded by id to check the result. Only the old-class
 * accounts must get the current backend class, a bank-specific KtoVersion and reworked meta keys.
 * The HBCI account must keep its meta as it was, and the flag must end up set.
 */
package de.bravenor.mahoe.assistant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.bravenor.mahoe.MahoeSynchronizeBackend;
import de.bravenor.mahoe.Settings;
import de.bravenor.mahoe.banks.bsh.SchwaebischHall;
import de.bravenor.mahoe.banks.targobank.TargoBank;
import de.willuhn.jameica.Main;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.messaging.SystemMessage;
import de.willuhn.jameica.system.Application;

import org.junit.jupiter.api.Test;

/** At "system started" the update handler moves accounts of the old backend class up to the current version. */
class MahoeUpdateHandlerTest {
	/**
	 * The backend class name as stored before the move; accounts carrying it are the ones the
	 * handler has to migrate.
	 */
	private static final String OLD = "de.bravenor.hibiscus.mahoe.MahoeSynchronizeBackend";
	/**
	 * A foreign backend class, used to show that an account not on OLD is left untouched.
	 */
	private static final String HBCI = "de.willuhn.jameica.hbci.server.hbci.HBCISynchronizeBackend";

	@Test
	void systemStartedMigratesOldAccountsAndLeavesOthersAsTheyWere() throws Exception {
		Main.start();
		final Konto targo = konto(TargoBank.BLZ, OLD);
		targo.setMeta("Kartennummer", "5500000000000004");
		targo.setMeta("Anbieter", "alt");
		targo.setMeta("PDF speichern", "JA");
		final Konto bsh = konto(SchwaebischHall.BLZ, OLD);
		final Konto other = konto("12345678", HBCI);
		other.setMeta("PDF speichern", "JA");
		Settings.setBackEndClassUpdated(false); // as before the first start of this version

		// The handler is registered only after the accounts and the flag are prepared, so the
		// SYSTEM_STARTED message sent next is what starts the migration. The assertions follow at
		// once.
		Application.getMessagingFactory().registerMessageConsumer(new MahoeUpdateHandler());
		Application.getMessagingFactory().sendMessage(new SystemMessage(SystemMessage.SYSTEM_STARTED, "system started"));

		// Reloading by id makes the assertions see what the handler stored, not the fields of the
		// in-memory objects built above.
		final Konto t = load(targo);
		assertEquals(MahoeSynchronizeBackend.class.getName(), t.getBackendClass());
		// The TargoBank account gets version 3. The card number moves from "Kartennummer" to
		// "Kartenkonto", and "Anbieter" and "PDF speichern" are gone.
		assertEquals("3", t.getMeta("KtoVersion", null));
		assertEquals("5500000000000004", t.getMeta("Kartenkonto", null));
		assertEquals(null, t.getMeta("Anbieter", null));
		assertEquals(null, t.getMeta("PDF speichern", null));
		final Konto b = load(bsh);
		assertEquals(MahoeSynchronizeBackend.class.getName(), b.getBackendClass());
		// The Schwäbisch Hall account gets version 1 and a "Passwort immer nachfragen" entry of
		// "NEIN", although none was set before.
		assertEquals("1", b.getMeta("KtoVersion", null));
		assertEquals("NEIN", b.getMeta("Passwort immer nachfragen", null));
		final Konto o = load(other);
		assertEquals(HBCI, o.getBackendClass());
		assertEquals(null, o.getMeta("KtoVersion", null));
		assertEquals("JA", o.getMeta("PDF speichern", null));
		assertEquals(true, Settings.isBackEndClassUpdated());
	}

	/**
	 * Only the bank code and the backend class vary. Number, customer and name are fixed, and the
	 * description carries the bank code to tell the accounts apart.
	 */
	private static Konto konto(String blz, String backend) throws Exception {
		final Konto k = de.willuhn.jameica.hbci.Settings.getDBService().createObject(Konto.class, null);
		k.setBLZ(blz);
		k.setKontonummer("4711");
		k.setKundennummer("kunde");
		k.setName("Alt");
		k.setBezeichnung("Altes Konto " + blz);
		k.setBackendClass(backend);
		k.store();
		return k;
	}

	private static Konto load(Konto k) throws Exception {
		// createObject with an existing id loads that row again from the database.
		return de.willuhn.jameica.hbci.Settings.getDBService().createObject(Konto.class, k.getID());
	}
}
