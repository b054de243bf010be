/* Stand-in for Hibiscus's SynchronizeEngine (host program, not served by any registry): knows the synchronize backends,
   i.e. the concrete subclasses of AbstractSynchronizeBackend in the installed plug-ins, one instance each. */
package de.willuhn.jameica.hbci.synchronize;

import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.plugin.Plugin;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public final class SynchronizeEngine {
	private static List<AbstractSynchronizeBackend<?>> backends;

	private SynchronizeEngine() {
	}

	/** All backends of the installed plug-ins (looked for again while none is found, e.g. before the start). */
	@SuppressWarnings("rawtypes")
	public static synchronized List<AbstractSynchronizeBackend<?>> getBackends() {
		if (backends == null || backends.isEmpty()) {
			backends = new ArrayList<>();
			for (Plugin p : Application.getPluginLoader().getInstalledPlugins()) {
				for (Class<? extends AbstractSynchronizeBackend> c : ClassScan.find(p.getClass(), AbstractSynchronizeBackend.class)) {
					try {
						backends.add(c.getDeclaredConstructor().newInstance());
					} catch (ReflectiveOperationException | RuntimeException e) {
						Logger.error("Backend " + c.getName() + " kann nicht erzeugt werden", e);
					}
				}
			}
		}
		return backends;
	}

	/** The backend the account uses, or null. */
	public static AbstractSynchronizeBackend<?> getBackend(final Konto konto) throws RemoteException {
		for (AbstractSynchronizeBackend<?> b : getBackends()) {
			if (b.getClass().getName().equals(konto.getBackendClass())) {
				return b;
			}
		}
		return null;
	}
}
