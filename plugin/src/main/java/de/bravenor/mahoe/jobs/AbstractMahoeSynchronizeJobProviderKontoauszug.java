/*
 * Builds the statement-synchronisation jobs for the accounts that the backend offers. For each
 * account it checks that the backend supports statement jobs and that this provider's supports
 * check accepts it. That check combines the bank, the job type and the account type, the bank and
 * account-type parts coming from subclasses. For accounts with statement sync enabled, it creates
 * the job through the backend and stores the account under "ctx.entity", where the job's execute
 * reads it. Jobs that fail with a remote or application error are logged and skipped.
 */
package de.bravenor.mahoe.jobs;

import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.hbci.SynchronizeOptions;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJob;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJobKontoauszug;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractMahoeSynchronizeJobProviderKontoauszug extends AbstractMahoeSynchronizeJobProvider {

	/**
	 * ct.
	 */
	protected AbstractMahoeSynchronizeJobProviderKontoauszug() {
		super();
	}

	@Override
	public int compareTo(final Object other) {
		// Returns 1 whatever object it is compared with.
		return 1;
	}

	/**
	 * @return {@inheritDoc}
	 *
	 * @see de.willuhn.jameica.hbci.synchronize.SynchronizeJobProvider#getSynchronizeJobs(de.willuhn.jameica.hbci.rmi.Konto)
	 */
	@Override
	public List<SynchronizeJob> getSynchronizeJobs(final Konto konto) {
		final Class<SynchronizeJobKontoauszug> type = SynchronizeJobKontoauszug.class;

		// Wir erzeugen die Liste der Jobs einmal neu ...
		final List<SynchronizeJob> myJobs = new LinkedList<>();

		// Werte holen.
		for (final Konto kto : this.backend.getSynchronizeKonten(konto)) {
			// Errors are caught per account, so one failing account is logged and the others still
			// get their jobs.
			try {
				// Pruefen, ob es ueberhaupt von unserem Backend unterstuetzt wird
				// und laut akzeptierten Konto-Typen ueberhaupt angezeigt wird.
				if (!this.backend.supports(type, kto)) {
					continue;
				}
				// This is the inherited check: the bank must be supported and the account type
				// must be unknown or in the supported set.
				if (this.supports(type, kto)) {
					final SynchronizeOptions options = new SynchronizeOptions(kto);
					if (options.getSyncKontoauszuege()) {
						final SynchronizeJobKontoauszug job = (SynchronizeJobKontoauszug) this.backend.create(type,
								kto);
						// AbstractMahoeSynchronizeJobKontoauszug.execute casts this context entry
						// back to Konto.
						job.setContext("ctx.entity", kto);
						myJobs.add(job);
					}
				}
			} catch (RemoteException | ApplicationException e) {
				Logger.error(I18N.tr("BshSynchronizeJobProviderKontoauszug.getSynchnizedJobsFailed"), e);
			}
		}

		// A new list is built on every call, and it is empty when no account qualifies.
		return myJobs;
	}

	@Override
	protected boolean isJobTypeSupported(final Class<? extends SynchronizeJob> type, final Konto account)
			throws RemoteException {
		// Accepts SynchronizeJobKontoauszug and any subclass of it, whatever the account.
		return SynchronizeJobKontoauszug.class.isAssignableFrom(type);
	}
}
