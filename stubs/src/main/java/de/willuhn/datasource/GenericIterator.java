/* Stand-in for Jameica's datasource GenericIterator (host program, not served by any registry): iterates over a list of objects. */
package de.willuhn.datasource;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface GenericIterator<T extends GenericObject> extends Remote {
	boolean hasNext() throws RemoteException;

	T next() throws RemoteException;

	int size() throws RemoteException;

	void begin() throws RemoteException;
}
