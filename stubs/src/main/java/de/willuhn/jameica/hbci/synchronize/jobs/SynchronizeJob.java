/* Stand-in for Hibiscus's SynchronizeJob (host program, not served by any registry): one task of a synchronization,
   with its context (the account or transfer under "ctx.entity"). */
package de.willuhn.jameica.hbci.synchronize.jobs;

import de.willuhn.jameica.hbci.rmi.Konto;

import java.rmi.RemoteException;

public interface SynchronizeJob {
	Object getContext(String key);

	void setContext(String key, Object value);

	/** The account the job works on. */
	Konto getKonto() throws RemoteException;
}
