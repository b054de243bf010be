/* Stand-in for Hibiscus's SynchronizeOptions (host program, not served by any registry): what a synchronization does
   for an account, kept as meta values of that account. A disabled or offline account synchronizes nothing. */
package de.willuhn.jameica.hbci;

import de.willuhn.jameica.hbci.rmi.Konto;

import java.rmi.RemoteException;

/**
 * Each getter reads the meta value "sync." plus its key, with the given default, but gives false
 * for an account flagged disabled or offline; each setter writes "true" or "false" under that key.
 */
public class SynchronizeOptions {
	private final Konto konto;

	public SynchronizeOptions(final Konto konto) {
		this.konto = konto;
	}

	private boolean get(final String key, final boolean def) throws RemoteException {
		return !konto.hasFlag(Konto.FLAG_DISABLED) && !konto.hasFlag(Konto.FLAG_OFFLINE)
				&& Boolean.parseBoolean(konto.getMeta("sync." + key, Boolean.toString(def)));
	}

	private void set(final String key, final boolean value) throws RemoteException {
		konto.setMeta("sync." + key, Boolean.toString(value));
	}

	public boolean getSyncKontoauszuege() throws RemoteException { return get("kontoauszuege", true); }
	public void setSyncKontoauszuege(boolean b) throws RemoteException { set("kontoauszuege", b); }
	public boolean getSyncKontoauszuegePdf() throws RemoteException { return get("kontoauszuegepdf", true); }
	public boolean getSyncMessages() throws RemoteException { return get("messages", true); }
	public void setSyncSaldo(boolean b) throws RemoteException { set("saldo", b); }
	public void setAutoSaldo(boolean b) throws RemoteException { set("autosaldo", b); }
	public void setSyncOffline(boolean b) throws RemoteException { set("offline", b); }
	public void setSyncAuslandsUeberweisungen(boolean b) throws RemoteException { set("auslandsueberweisungen", b); }
	public void setSyncSepaDauerauftraege(boolean b) throws RemoteException { set("sepadauerauftraege", b); }
	public void setSyncSepaLastschriften(boolean b) throws RemoteException { set("sepalastschriften", b); }
}
