package de.bravenor.mahoe.banks.santander.jobs;

import de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobProviderKontoauszugPDF;
import de.willuhn.annotation.Lifecycle;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJob;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Jameica sync job for Santander.
 *
 */
@Lifecycle(Lifecycle.Type.CONTEXT)
public class SantanderSynchronizeJobProviderKontoauszugPDF extends
		AbstractMahoeSynchronizeJobProviderKontoauszugPDF
{

	/**
	 * Santander sync job.
	 */
	@Override
	protected List<Class<? extends SynchronizeJob>> getJobs() {
		// Only the PDF statement job is registered for this provider.
		final List<Class<? extends SynchronizeJob>> list = new ArrayList<Class<? extends SynchronizeJob>>(
				1);
		list.add(SantanderSynchronizeJobKontoauszugPDF.class);

		return list;
	}

	/**
	 * Only handle giro and credit card accounts.
	 */
	@Override
	protected Set<KontoType> getSupportedAccountTypes() {
		// Accounts of any other type are not offered this job.
		final Set<KontoType> set = new HashSet<KontoType>(1);
		set.add(KontoType.GIRO);
		set.add(KontoType.KREDITKARTE);

		return set;
	}

	/**
	 * Check for supported banks in synchronize tree.
	 *
	 * @param account
	 *            account to check
	 * @return sync job supported
	 */
	@Override
	protected boolean isBankSupported(final Konto account)
			throws RemoteException {

		// Supported only when the account's bank code equals this value exactly. A null code
		// yields false.
		return "31010833".equals(
				account.getBLZ());
	}
}
