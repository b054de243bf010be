/*
 * Tells the synchronisation framework which accounts get BCEE jobs: an account qualifies when its
 * BIC is BCEELULLXXX, only giro accounts are supported, and the single job offered is the
 * statement sync BceeSynchronizeJobKontoauszug.
 */
package de.bravenor.mahoe.banks.bcee.jobs;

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

/**
 * Bring online functionality for accounts of the BCEE.
 */
@Lifecycle(Lifecycle.Type.CONTEXT)
public class BceeSynchronizeJobProviderKontoauszug extends AbstractMahoeSynchronizeJobProviderKontoauszug
{
  @Override
  protected List<Class<? extends SynchronizeJob>> getJobs()
  {
    final List<Class<? extends SynchronizeJob>> list = new ArrayList<Class<? extends SynchronizeJob>>(1);
    list.add(BceeSynchronizeJobKontoauszug.class);
    return list;
  }

  @Override
  protected Set<KontoType> getSupportedAccountTypes()
  {
    final Set<KontoType> set = new HashSet<KontoType>(1);
    set.add(KontoType.GIRO);
    return set;
  }

  @Override
  protected boolean isBankSupported(final Konto account) throws RemoteException
  {
    // The constant comes first, so a null BIC gives false instead of an exception; this is the BIC
    // the create assistant writes.
    return "BCEELULLXXX".equals(account.getBic());
  }
}
