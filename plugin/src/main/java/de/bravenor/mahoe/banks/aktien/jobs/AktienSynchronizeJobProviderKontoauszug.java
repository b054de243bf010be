/*
 * Supplies the stock-account synchronize job for securities depots. The base class asks three
 * questions: which job classes to run, which account types qualify and whether the account's bank
 * matches. This subclass answers with a single job class, only the securities-depot type and a
 * check of the account's BLZ against a fixed code.
 */
package de.bravenor.mahoe.banks.aktien.jobs;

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
public class AktienSynchronizeJobProviderKontoauszug extends AbstractMahoeSynchronizeJobProviderKontoauszug {

  /* (non-Javadoc)
   * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobProviderKontoauszug#getJobs()
   */
  @Override
  protected List<Class<? extends SynchronizeJob>> getJobs() {
    List<Class<? extends SynchronizeJob>> list = new ArrayList<>(1);
    list.add(AktienSynchronizeJobKontoauszug.class);
    return list;
  }

  /* (non-Javadoc)
   * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobProviderKontoauszug#getSupportedAccountTypes()
   */
  @Override
  protected Set<KontoType> getSupportedAccountTypes() {
    Set<KontoType> set = new HashSet<>(1);
    set.add(KontoType.WERTPAPIERDEPOT);
    return set;
  }

  /* (non-Javadoc)
   * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobProviderKontoauszug#isBankSupported(de.willuhn.jameica.hbci.rmi.Konto)
   */
  @Override
  protected boolean isBankSupported(Konto account) throws RemoteException {
    // Calling equals on the constant means a null BLZ yields false instead of a
    // NullPointerException.
    return "99999999".equals(account.getBLZ());
  }
}
