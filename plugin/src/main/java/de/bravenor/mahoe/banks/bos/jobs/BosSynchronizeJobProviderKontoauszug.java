/*
 * Offers statement synchronization for the accounts it accepts: GIRO accounts whose BIC matches
 * BankOfScotland.BIC. BosSynchronizeJobKontoauszug is the one job class handed to the base
 * provider.
 */
package de.bravenor.mahoe.banks.bos.jobs;

import de.bravenor.mahoe.banks.bos.BankOfScotland;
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
 * Mahoe (Jameica Plugin) - BOS Synchronize Job
 * Job-Provder for synchronizing Kontoauszug (account statements)
 * 
 * Job-Provder zum Synchronisieren von Geschäftsvorfällen (BOS)
 *
 */
@Lifecycle(Lifecycle.Type.CONTEXT)
public class BosSynchronizeJobProviderKontoauszug extends AbstractMahoeSynchronizeJobProviderKontoauszug {

    /* (non-Javadoc)
     * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobProviderKontoauszug#getJobs()
     */
    @Override
    protected List<Class<? extends SynchronizeJob>> getJobs() {
        // A capacity of one matches the single job class returned.
        final List<Class<? extends SynchronizeJob>> list = new ArrayList<>(1);
        list.add(BosSynchronizeJobKontoauszug.class);
        return list;
    }

    /* (non-Javadoc)
     * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobProviderKontoauszug#getSupportedAccountTypes()
     */
    @Override
    protected Set<KontoType> getSupportedAccountTypes() {
        // GIRO is the only account type in the set, matching the fixed type that the account
        // creation dialog assigns.
        final Set<KontoType> set = new HashSet<>(1);
        set.add(KontoType.GIRO);
        return set;
    }

    /* (non-Javadoc)
     * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobProviderKontoauszug#isBankSupported(de.willuhn.jameica.hbci.rmi.Konto)
     */
    @Override
    protected boolean isBankSupported(final Konto account) throws RemoteException {
        // Calling equals on the constant returns false instead of failing when the account has no
        // BIC; the match is exact and case-sensitive, so any differently written BIC is rejected.
        return BankOfScotland.BIC.equals(account.getBic());
    }

}
