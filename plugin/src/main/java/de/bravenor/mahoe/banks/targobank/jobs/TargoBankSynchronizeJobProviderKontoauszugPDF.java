/*
 * Does the same as the statement provider, but for the PDF variant: it names the PDF statement job
 * and accepts the same accounts, those whose BLZ equals the fixed code and whose type is credit
 * card.
 */
package de.bravenor.mahoe.banks.targobank.jobs;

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

@Lifecycle(Lifecycle.Type.CONTEXT)
public class TargoBankSynchronizeJobProviderKontoauszugPDF
		extends
		AbstractMahoeSynchronizeJobProviderKontoauszugPDF {
	@Override
	protected List<Class<? extends SynchronizeJob>> getJobs() {
		final List<Class<? extends SynchronizeJob>> list = new ArrayList<>(1);
		list.add(TargoBankSynchronizeJobKontoauszugPDF.class);
		return list;
	}

	@Override
	protected Set<KontoType> getSupportedAccountTypes() {
		// Sized for one element, since credit card is the only type returned.
		final Set<KontoType> set = new HashSet<KontoType>(1);
		set.add(KontoType.KREDITKARTE);
		return set;
	}

	@Override
	protected boolean isBankSupported(Konto konto) throws RemoteException {
		// Exact string match with no trimming; a null BLZ yields false instead of throwing.
		return "30020900".equals(konto.getBLZ());
	}

}
