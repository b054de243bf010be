/*
 * Declares that statement synchronization is offered only for building-savings accounts whose bank
 * code equals 62220000, and that BshSynchronizeJobKontoauszug is the job that does it. The job
 * class, the account types and the bank check are handed to the inherited provider base through
 * three overrides.
 */
package de.bravenor.mahoe.banks.bsh.jobs;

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
public class BshSynchronizeJobProviderKontoauszug
		extends AbstractMahoeSynchronizeJobProviderKontoauszug
{
    @Override
	protected List<Class<? extends SynchronizeJob>> getJobs()
    {
        // A fresh list with exactly one job class is built on each call.
        List<Class<? extends SynchronizeJob>> jobs = new ArrayList<Class<? extends SynchronizeJob>>();
        jobs.add(BshSynchronizeJobKontoauszug.class);
        return jobs;
    }

	@Override
	protected Set<KontoType> getSupportedAccountTypes()
	{
		Set<KontoType> set = new HashSet<KontoType>(1);
		set.add(KontoType.BAUSPAR);
		return set;
	}

	@Override
	protected boolean isBankSupported(Konto account) throws RemoteException
	{
		// Putting the constant first means an account with a null bank code returns false instead
		// of throwing.
		return "62220000".equals(account.getBLZ());
	}
}
