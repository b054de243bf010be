/* Stand-in for Hibiscus's job base (host program, not served by any registry): keeps the context of a job. */
package de.willuhn.jameica.hbci.synchronize.jobs;

import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.Konto;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSynchronizeJob implements SynchronizeJob {
	private final Map<String, Object> context = new HashMap<>();

	@Override
	public Object getContext(final String key) {
		return context.get(key);
	}

	@Override
	public void setContext(final String key, final Object value) {
		context.put(key, value);
	}

	@Override
	public Konto getKonto() throws RemoteException {
		Object o = getContext("ctx.entity");
		return o instanceof AuslandsUeberweisung ? ((AuslandsUeberweisung) o).getKonto() : (Konto) o;
	}
}
