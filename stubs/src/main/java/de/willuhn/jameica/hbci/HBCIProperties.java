/* Stand-in for Hibiscus's HBCIProperties (host program, not served by any registry): the check of an account number
   against the check digit method of its bank, done with hbci4j's bank list. */
package de.willuhn.jameica.hbci;

import org.kapott.hbci.callback.HBCICallbackConsole;
import org.kapott.hbci.manager.HBCIUtils;

import java.util.Properties;

public class HBCIProperties {
	private static boolean initialized;

	private HBCIProperties() {
	}

	/** True if the account number fits the check digit method of the bank (hbci4j passes banks it does not know). */
	public static boolean checkAccountCRC(final String blz, final String kontonummer) {
		init();
		return HBCIUtils.checkAccountCRC(blz, kontonummer);
	}

	/** Loads hbci4j's bank list once. */
	static synchronized void init() {
		if (!initialized) {
			HBCIUtils.init(new Properties(), new HBCICallbackConsole());
			initialized = true;
		}
	}
}
