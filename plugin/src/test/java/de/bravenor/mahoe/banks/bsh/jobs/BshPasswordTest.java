package de.bravenor.mahoe.banks.bsh.jobs;

import static org.junit.jupiter.api.Assertions.assertThrows;

import de.bravenor.mahoe.MahoeSynchronizeBackend;
import de.bravenor.mahoe.banks.WebSiteTestHost;
import de.bravenor.mahoe.banks.bsh.SchwaebischHall;
import de.bravenor.mahoe.utils.PasswdCache;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.util.ApplicationException;

import org.junit.jupiter.api.Test;

/** "Passwort immer nachfragen" = JA makes every sync ask for the password; otherwise the session keeps the one given. */
class BshPasswordTest {

	@Test
	void askAlwaysAsksOnEverySyncOtherwiseTheKeptPasswordIsUsed() throws Exception {
		WebSiteTestHost.start();
		Konto konto = WebSiteTestHost.konto(SchwaebischHall.BLZ, "6012345678", "A01", "4711123456", null);
		PasswdCache.revoke(SchwaebischHall.NAME, "4711123456");

		konto.setMeta(MahoeSynchronizeBackend.PW_ASK_ALWAYS, "JA");
		WebSiteTestHost.password = "bauspar1";
		WebSiteTestHost.sync(konto);
		WebSiteTestHost.password = null; // the user gives nothing: nothing kept may stand in
		assertThrows(ApplicationException.class, () -> WebSiteTestHost.sync(konto));

		konto.setMeta(MahoeSynchronizeBackend.PW_ASK_ALWAYS, "NEIN");
		WebSiteTestHost.password = "bauspar1";
		WebSiteTestHost.sync(konto);
		WebSiteTestHost.password = null;
		WebSiteTestHost.sync(konto);
	}
}
