/* Stand-in for Hibiscus's Settings (host program, not served by any registry): Hibiscus's own settings file, its
   wallet and its database. */
package de.willuhn.jameica.hbci;

import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.server.HBCIDBServiceImpl;
import de.willuhn.jameica.security.Wallet;

import java.rmi.RemoteException;

public class Settings {
	private static final de.willuhn.jameica.system.Settings SETTINGS = new de.willuhn.jameica.system.Settings(HBCI.class);
	private static Wallet wallet;

	private Settings() {
	}

	public static HBCIDBService getDBService() throws RemoteException {
		return HBCIDBServiceImpl.get();
	}

	public static synchronized Wallet getWallet() throws Exception {
		if (wallet == null) {
			wallet = new Wallet(HBCI.class);
		}
		return wallet;
	}

	/** Whether passwords are kept in memory for the running session. */
	public static boolean getCachePin() {
		return SETTINGS.getBoolean("cachepin", true);
	}

	/** Whether passwords are kept in the wallet between starts. */
	public static boolean getStorePin() {
		return SETTINGS.getBoolean("storepin", false);
	}

	/** The highest amount a single transfer may have. */
	public static double getUeberweisungLimit() {
		return SETTINGS.getDouble("ueberweisunglimit", 10000.0d);
	}
}
