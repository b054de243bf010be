/* Stand-in for Hibiscus's AbstractSynchronizeBackend (host program, not served by any registry): a way to synchronize
   accounts. Its job providers are the classes of its plug-in that implement getJobProviderInterface(); each gets the
   backend in its @Resource field. execute() groups the jobs by account and runs each group's sync() in a worker. */
package de.willuhn.jameica.hbci.synchronize;

import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJob;
import de.willuhn.jameica.system.BackgroundTask;
import de.willuhn.jameica.system.OperationCanceledException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

public abstract class AbstractSynchronizeBackend<T extends SynchronizeJobProvider> {
	private List<T> providers;

	/** The worker of the running synchronization. */
	protected Worker worker;

	public abstract String getName();

	/** The names of the extra values an account of this backend needs (asked when it is created), or null. */
	public List<String> getPropertyNames(final Konto konto) {
		return null;
	}

	protected abstract Class<T> getJobProviderInterface();

	protected abstract JobGroup createJobGroup(Konto konto);

	/** True for an account that uses this backend and is not disabled (and for no account at all). */
	public boolean supports(final Class<? extends SynchronizeJob> type, final Konto konto) {
		return konto == null || uses(konto);
	}

	private boolean uses(final Konto konto) {
		try {
			return getClass().getName().equals(konto.getBackendClass()) && !konto.hasFlag(Konto.FLAG_DISABLED);
		} catch (RemoteException e) {
			Logger.error("Konto kann nicht gelesen werden", e);
			return false;
		}
	}

	/** The job providers of this backend, created once. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public synchronized List<T> getJobProviders() {
		if (providers == null) {
			providers = new ArrayList<>();
			for (Class<? extends T> c : ClassScan.find(getClass(), getJobProviderInterface())) {
				try {
					T p = c.getDeclaredConstructor().newInstance();
					for (Class<?> k = c; k != null; k = k.getSuperclass()) {
						for (Field f : k.getDeclaredFields()) {
							if (f.isAnnotationPresent(Resource.class) && f.getType().isInstance(this)) {
								f.setAccessible(true);
								f.set(p, this);
							}
						}
					}
					providers.add(p);
				} catch (ReflectiveOperationException | RuntimeException e) {
					Logger.error("Job-Provider " + c.getName() + " kann nicht erzeugt werden", e);
				}
			}
			Collections.sort((List) providers);
		}
		return providers;
	}

	/** The account itself, or for null all accounts that use this backend and are not disabled. */
	public List<Konto> getSynchronizeKonten(final Konto konto) {
		List<Konto> list = new ArrayList<>();
		if (konto != null) {
			list.add(konto);
			return list;
		}
		try {
			DBIterator<Konto> all = Settings.getDBService().createList(Konto.class);
			while (all.hasNext()) {
				Konto k = all.next();
				if (uses(k)) {
					list.add(k);
				}
			}
		} catch (RemoteException e) {
			Logger.error("Konten können nicht gelesen werden", e);
		}
		return list;
	}

	/** A new job of the type for the account, from the first provider that offers one. */
	public SynchronizeJob create(final Class<? extends SynchronizeJob> type, final Konto konto) throws ApplicationException {
		for (T p : getJobProviders()) {
			if (!p.supports(type, konto)) {
				continue;
			}
			for (Class<? extends SynchronizeJob> c : p.getJobTypes()) {
				if (type.isAssignableFrom(c)) {
					try {
						return c.getDeclaredConstructor().newInstance();
					} catch (ReflectiveOperationException e) {
						throw new ApplicationException("Auftrag " + c.getName() + " kann nicht erzeugt werden", e);
					}
				}
			}
		}
		throw new ApplicationException("Der Auftrag " + type.getSimpleName() + " wird für dieses Konto nicht unterstützt");
	}

	/** The jobs all providers give for the account (or for all accounts of this backend if null). */
	public List<SynchronizeJob> getSynchronizeJobs(final Konto konto) {
		List<SynchronizeJob> jobs = new ArrayList<>();
		for (T p : getJobProviders()) {
			jobs.addAll(p.getSynchronizeJobs(konto));
		}
		return jobs;
	}

	/**
	 * Runs the jobs, grouped by account, with the monitor. An error of one account is logged, written to its protocol
	 * and the next account goes on; at the end the first error is thrown. A cancel ends at once.
	 */
	public void execute(final List<SynchronizeJob> jobs, final ProgressMonitor monitor) throws ApplicationException {
		Map<String, JobGroup> groups = new LinkedHashMap<>();
		try {
			for (SynchronizeJob job : jobs) {
				Konto k = job.getKonto();
				groups.computeIfAbsent(k.getID(), id -> createJobGroup(k)).jobs.add(job);
			}
		} catch (RemoteException e) {
			throw new ApplicationException("Aufträge können nicht gelesen werden", e);
		}
		synchronized (this) {
			worker = new Worker(new ArrayList<>(groups.values()), monitor);
			worker.run(monitor);
		}
	}

	/** Runs the job groups of one synchronization. */
	public class Worker implements BackgroundTask {
		private final List<JobGroup> groups;
		private final ProgressMonitor monitor;
		private boolean interrupted;

		Worker(final List<JobGroup> groups, final ProgressMonitor monitor) {
			this.groups = groups;
			this.monitor = monitor;
		}

		public ProgressMonitor getMonitor() {
			return monitor;
		}

		/** The job groups, one per account. */
		public List<JobGroup> getSynchronization() {
			return groups;
		}

		@Override
		public void run(final ProgressMonitor m) throws ApplicationException {
			m.setStatus(ProgressMonitor.STATUS_RUNNING);
			m.setStatusText("Synchronisierung über " + getName() + " läuft");
			ApplicationException first = null;
			for (JobGroup g : groups) {
				String name = "?";
				try {
					name = g.getKonto().getLongName();
					g.sync();
					g.getKonto().addToProtokoll("Synchronisierung erfolgreich", 1);
				} catch (OperationCanceledException e) {
					m.setStatus(ProgressMonitor.STATUS_CANCEL);
					m.setStatusText("Synchronisierung abgebrochen");
					throw e;
				} catch (Exception e) {
					String msg = "Fehler bei der Synchronisierung von " + name + ": " + e.getMessage();
					Logger.error(msg, e);
					m.log(msg);
					try {
						g.getKonto().addToProtokoll(msg, 2);
					} catch (RemoteException re) {
						Logger.error("Protokoll kann nicht geschrieben werden", re);
					}
					if (first == null) {
						first = e instanceof ApplicationException ? (ApplicationException) e : new ApplicationException(msg, e);
					}
				}
			}
			m.setPercentComplete(100);
			m.setStatus(first == null ? ProgressMonitor.STATUS_DONE : ProgressMonitor.STATUS_ERROR);
			m.setStatusText(first == null ? "Synchronisierung beendet" : "Synchronisierung mit Fehlern beendet");
			if (first != null) {
				throw first;
			}
		}

		@Override
		public void interrupt() {
			interrupted = true;
		}

		@Override
		public boolean isInterrupted() {
			return interrupted;
		}
	}

	/** The jobs of one account, run together by sync(). */
	protected abstract static class JobGroup {
		protected final List<SynchronizeJob> jobs = new ArrayList<>();
		private final AbstractSynchronizeBackend<?> owner;
		private final Konto konto;

		protected JobGroup(final AbstractSynchronizeBackend<?> owner, final Konto konto) {
			this.owner = owner;
			this.konto = konto;
		}

		public Konto getKonto() {
			return konto;
		}

		protected abstract void sync() throws Exception;

		/** Throws OperationCanceledException if the user cancelled the synchronization. */
		protected void checkInterrupted() {
			if (owner.worker != null && owner.worker.isInterrupted()) {
				throw new OperationCanceledException("Synchronisierung abgebrochen");
			}
		}
	}
}
