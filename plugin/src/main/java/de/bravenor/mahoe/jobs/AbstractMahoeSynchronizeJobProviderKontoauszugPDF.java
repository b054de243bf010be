package de.bravenor.mahoe.jobs;

import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.hbci.SynchronizeOptions;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoauszugInterval;
import de.willuhn.jameica.hbci.server.KontoauszugPdfUtil;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJob;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJobKontoauszugPdf;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Provider for {@link SynchronizeJobKontoauszugPdf}.
 */
public abstract class AbstractMahoeSynchronizeJobProviderKontoauszugPDF extends AbstractMahoeSynchronizeJobProvider {

	/**
	 * Constructor.
	 */
	protected AbstractMahoeSynchronizeJobProviderKontoauszugPDF() {
		super();
	}

	/**
	 * Sort order of this provider among the job providers.
	 *
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object arg0) {
		// The argument is ignored, so every comparison returns the same positive value and the
		// order depends only on this constant.
		return 9;
	}

	/**
	 * @see de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJobProvider#getSynchronizeJobs(de.willuhn.jameica.hbci.rmi.Konto)
	 */
	@Override
	public List<SynchronizeJob> getSynchronizeJobs(final Konto konto) {
		final Class<SynchronizeJobKontoauszugPdf> type = SynchronizeJobKontoauszugPdf.class;
		final List<SynchronizeJob> myJobs = new LinkedList<SynchronizeJob>(); // the list of synchronized Jobs
		// Each account returned by the backend gets at most one PDF statement job.
		final List<Konto> konten = this.backend.getSynchronizeKonten(konto);

		for (final Konto kto : konten) {
			final SynchronizeJobKontoauszugPdf job = this.getJobFromAccount(type, kto);
			// Null means no job for this account: not supported, disabled, not yet due, or the
			// lookup failed.
			if (job != null) {
				myJobs.add(job);
			}
		}
		return myJobs;
	}

	/**
	 * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobProvider#isJobTypeSupported(java.lang.Class, de.willuhn.jameica.hbci.rmi.Konto)
	 */
	@Override
	protected boolean isJobTypeSupported(final Class<? extends SynchronizeJob> type, final Konto account) throws RemoteException {
		// Both the job type and the account must support PDF statements.
		return SynchronizeJobKontoauszugPdf.class.isAssignableFrom(type) && KontoauszugPdfUtil.supported(account);
	}

	/**
	 * Create a SynchronizeJobKontoauszugPdf for the account if PDF statements are enabled and due.
	 *
	 * @param type job type to create
	 * @param account account to create the job for
	 * @return a SynchronizeJobKontoauszugPdf or null
	 */
	private SynchronizeJobKontoauszugPdf getJobFromAccount(final Class<SynchronizeJobKontoauszugPdf> type, final Konto account) {

		SynchronizeJobKontoauszugPdf job = null;
		try {
			// @formatter:off
			if (this.backend.supports(type, account)
					&& this.supports(type, account)) {
			// @formatter:on

				final SynchronizeOptions options = new SynchronizeOptions(account);
				if (options.getSyncKontoauszuegePdf() && KontoauszugPdfUtil.supported(account)) {

					// check if an update is necessary
					final Date next = KontoauszugInterval.getNextInterval(account);
					// A job is created only when a next interval exists and lies strictly in the
					// past; a null date never creates one.
					if (next != null && next.before(new Date())) {
						job = (SynchronizeJobKontoauszugPdf) this.backend.create(type, account);
						// The job reads its account from the "ctx.entity" context key.
						job.setContext("ctx.entity", account);
					}
				}
			}
		} catch (final RemoteException | ApplicationException e) {
			// Errors are only logged, so this account gets no job and the remaining accounts are
			// still processed.
			Logger.error(I18N.tr("BshSynchronizeJobProviderKontoauszug.getSynchnizedJobsFailed"), e);
		}
		return job;
	}

}
