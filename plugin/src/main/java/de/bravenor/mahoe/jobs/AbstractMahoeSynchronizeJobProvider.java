package de.bravenor.mahoe.jobs;

import de.bravenor.mahoe.MahoeSynchronizeBackend;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJob;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

/**
 * Generic base class which provides all available Synchronize-Jobs.
 */
public abstract class AbstractMahoeSynchronizeJobProvider implements MahoeSynchronizeJobProvider {

	/**
	 * The backend is injected into this field after construction, so it is still null while the
	 * constructor runs.
	 */
	@Resource
	protected final MahoeSynchronizeBackend backend = null;

	/** Die unterstuetzten Konto-Typen. */
	private final Set<KontoType> supportedAccountTypes = new HashSet<>();

	/** Alle verfuegbaren Jobs. */
	private final List<Class<? extends SynchronizeJob>> jobs = new ArrayList<>();

	/**
	 * ct.
	 */
	protected AbstractMahoeSynchronizeJobProvider() {
		// These abstract methods are called from the base constructor. Subclass implementations
		// therefore run before the subclass's own fields are initialized and must not depend on
		// them.
		this.jobs.addAll(getJobs());
		this.supportedAccountTypes.addAll(getSupportedAccountTypes());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.bravenor.mahoe.jobs.MahoeSynchronizeJobProvider#getJobTypes()
	 */
	@Override
	public List<Class<? extends SynchronizeJob>> getJobTypes() {
		return this.jobs;
	}

	/**
	 * @see de.willuhn.jameica.hbci.synchronize.SynchronizeJobProvider#supports(java.lang.Class,
	 *      de.willuhn.jameica.hbci.rmi.Konto)
	 */
	@Override
	public boolean supports(final Class<? extends SynchronizeJob> type, final Konto konto) {
		// A null account is a general capability query and always answers true.
		if (null == konto) {
			return true; // Nichts zu pruefen. Wir unterstuetzen auf jeden Fall
							// mindestens einen Konto-Typ
		}

		// Unterstuetzt werden nur Konten, deren Bank und Job-Typ unterstuetzt
		// werden und deren Konto-Typ unbekannt oder unterstuetzt ist.
		boolean support = false;
		KontoType kontoType = null;
		try {
			// The account type is looked up only once bank and job type are supported. An unknown
			// type, where find returns null, is accepted.
			if (this.isBankSupported(konto) && this.isJobTypeSupported(type, konto)) {
				kontoType = KontoType.find(konto.getAccountType());
				if (null == kontoType || this.supportedAccountTypes.contains(kontoType)) {
					support = true;
				}
			}
		} catch (final RemoteException re) {
			// On RemoteException the result stays false, so the account counts as unsupported.
			// kontoType may still be null in the message.
			Logger.error(
					I18N.tr("AbstractMahoeSynchronizeJobProviderKontoauszug.determineSupportForAccountTypeFailed")
					+ kontoType,
					re);
		}

		return support;

	}

	/**
	 * Liefert alle bekannten Job-Klassen.
	 *
	 * @return alle bekannten Job-Klassen.
	 */
	protected abstract List<Class<? extends SynchronizeJob>> getJobs();

	/**
	 * Liefert die Mahoe-Konto-Typen, die unterstuetzt werden.
	 *
	 * @return Liste der unterstuetzten Konto-Typen.
	 */
	protected abstract Set<KontoType> getSupportedAccountTypes();

	/**
	 * Prueft, ob die Bank vom konto unterstuetzt wird.
	 *
	 * @param konto
	 *            das Konto.
	 * @return true wenn die Job-Implementierung die Bank des Kontos unterstuetzt.
	 * @throws RemoteException
	 *             im Fehlerfall.
	 */
	protected abstract boolean isBankSupported(final Konto konto) throws RemoteException;

	/**
	 * Prueft, ob die Job-Implementierung den Job-Typ unterstuetzt.
	 *
	 * @param type
	 *            Job-Typ
	 * @param konto
	 *            Konto
	 * @return true, wenn der Job-Typ unterstuetzt wird.
	 * @throws RemoteException
	 *             im Fehlerfall.
	 */
	protected abstract boolean isJobTypeSupported(final Class<? extends SynchronizeJob> type, final Konto konto)
			throws RemoteException;
}
