package de.bravenor.mahoe.jobs;

import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJob;
import de.willuhn.util.ProgressMonitor;

import java.rmi.RemoteException;

/**
 * Schnittstelle aller Mahoe-Jobs. Das Backend fuehrt jeden Job ueber diese Schnittstelle aus.
 */
public interface InterfaceMahoeSynchronizeJob extends SynchronizeJob {

	/**
	 * Fuehrt den Job aus.
	 *
	 * @param monitor
	 *            der Monitor fuer Fortschritt und Protokoll.
	 * @param lastJob
	 *            true, wenn es der letzte Job des Kontos ist (danach wird abgemeldet).
	 * @throws Exception
	 *             im Fehlerfall.
	 */
	void execute(ProgressMonitor monitor, boolean lastJob) throws Exception;

	/**
	 * Liefert den Namen des Auftrags fuer Log und Fortschrittsanzeige.
	 *
	 * @return der Name.
	 * @throws RemoteException
	 *             im Fehlerfall.
	 */
	default String getTransferName() throws RemoteException {
		return getClass().getSimpleName();
	}
}
