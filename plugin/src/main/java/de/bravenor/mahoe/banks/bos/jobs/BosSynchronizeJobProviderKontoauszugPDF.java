/*
 * Offers PDF statement synchronization with BosSynchronizeJobKontoauszugPDF as its one job, for
 * GIRO accounts. Unlike the transaction provider, it recognizes accounts by a bank code equal to
 * BankOfScotland.BLZ, which the account creation assistant stores in every account it creates.
 */
package de.bravenor.mahoe.banks.bos.jobs;

import de.bravenor.mahoe.banks.bos.BankOfScotland;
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
 * Mahoe (Jameica Plugin) - BOS Synchronize Job
 * Job-Provder for synchronizing PDF account statements (Kontoauszüge)
 * 
 * Job-Provder zum Synchronisieren von PDF-Kontoauszügen (BOS)
 *
 */
@Lifecycle(Lifecycle.Type.CONTEXT)
public class BosSynchronizeJobProviderKontoauszugPDF extends AbstractMahoeSynchronizeJobProviderKontoauszugPDF {

    /* (non-Javadoc)
     * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobProviderKontoauszugPDF#getJobs()
     */
    @Override
    protected List<Class<? extends SynchronizeJob>> getJobs() {
        // One job class, so the list is sized one.
        final List<Class<? extends SynchronizeJob>> list = new ArrayList<>(1);
        list.add(BosSynchronizeJobKontoauszugPDF.class);
        return list;
    }

    /* (non-Javadoc)
     * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobProviderKontoauszugPDF#getSupportedAccountTypes()
     */
    @Override
    protected Set<KontoType> getSupportedAccountTypes() {
        // The set ends up with GIRO as its single element; the initial capacity of zero only
        // affects allocation.
        final Set<KontoType> set = new HashSet<>(0);
        set.add(KontoType.GIRO);
        return set;
    }

    /* (non-Javadoc)
     * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobProviderKontoauszugPDF#isBankSupported(de.willuhn.jameica.hbci.rmi.Konto)
     */
    @Override
    protected boolean isBankSupported(final Konto account) throws RemoteException {
        // Exact string comparison made on the constant, so an account without a bank code gives
        // false rather than an exception.
        return BankOfScotland.BLZ.equals(account.getBLZ());
    }

}
