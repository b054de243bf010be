/* Stand-in for Hibiscus's SynchronizeJobProvider (host program, not served by any registry): a class of a plug-in
   that gives the synchronization jobs of its backend for an account. */
package de.willuhn.jameica.hbci.synchronize;

import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJob;

import java.util.List;

@SuppressWarnings("rawtypes")
public interface SynchronizeJobProvider extends Comparable {
	/** The jobs to run for the account, or for all accounts of the backend if null. */
	List<SynchronizeJob> getSynchronizeJobs(Konto konto);

	/** The job classes this provider implements. */
	List<Class<? extends SynchronizeJob>> getJobTypes();

	/** Whether the provider offers the job type for the account. */
	boolean supports(Class<? extends SynchronizeJob> type, Konto konto);
}
