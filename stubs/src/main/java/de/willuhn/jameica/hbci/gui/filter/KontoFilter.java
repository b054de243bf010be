/* Stand-in for Hibiscus's KontoFilter (host program, not served by any registry): decides which accounts an account
 * selection offers. */
package de.willuhn.jameica.hbci.gui.filter;

import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJob;

import java.rmi.RemoteException;

public abstract class KontoFilter {
	/** Active accounts that a synchronization backend looks after. */
	public static final KontoFilter ONLINE = new KontoFilter() {
		@Override
		public boolean accept(Konto konto) throws RemoteException {
			final String backend = konto.getBackendClass();
			return !konto.hasFlag(Konto.FLAG_DISABLED) && backend != null && !backend.isEmpty();
		}
	};

	public abstract boolean accept(Konto konto) throws RemoteException;

	/** Active accounts that can carry out the given job, such as a transfer (every active account here). */
	public static KontoFilter createForeign(Class<? extends SynchronizeJob> type) {
		return new KontoFilter() {
			@Override
			public boolean accept(Konto konto) throws RemoteException {
				return !konto.hasFlag(Konto.FLAG_DISABLED);
			}
		};
	}
}
