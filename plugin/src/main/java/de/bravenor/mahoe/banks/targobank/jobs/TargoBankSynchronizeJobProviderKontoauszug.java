/*
 * Tells the shared statement-sync provider which job to run and for which accounts: one job class,
 * a match on a single fixed bank code, and the credit-card account type only. Each method builds a
 * new collection on every call, so callers may change the result without affecting later calls.
 */
package de.bravenor.mahoe.banks.targobank.jobs;

import de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobProviderKontoauszug;
import de.willuhn.annotation.Lifecycle;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJob;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Lifecycle(Lifecycle.Type.CONTEXT)
public class TargoBankSynchronizeJobProviderKontoauszug
		extends
		AbstractMahoeSynchronizeJobProviderKontoauszug {

	@Override
	protected List<Class<? extends SynchronizeJob>> getJobs() {
		List<Class<? extends SynchronizeJob>> jobs = new ArrayList<Class<? extends SynchronizeJob>>();
		jobs.add(TargoBankSynchronizeJobKontoauszug.class);
		return jobs;
	}

	@Override
	protected boolean isBankSupported(Konto konto) throws RemoteException {
		// Calling equals on the constant gives false rather than an exception when getBLZ()
		// returns null; the match is exact, with no trimming.
		return "30020900".equals(konto.getBLZ());
	}

	@Override
	protected Set<KontoType> getSupportedAccountTypes() {
		// Sized for one element, since credit card is the only type returned.
		final Set<KontoType> set = new HashSet<KontoType>(1);
		set.add(KontoType.KREDITKARTE);
		return set;
	}

}
