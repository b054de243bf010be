/* Stand-in for Jameica's datasource DBIterator (host program, not served by any registry): a query over one table, narrowed by SQL filters. */
package de.willuhn.datasource.rmi;

import de.willuhn.datasource.GenericIterator;

import java.rmi.RemoteException;

public interface DBIterator<T extends DBObject> extends GenericIterator<T> {
	void addFilter(String filter, Object... params) throws RemoteException;

	void setOrder(String order) throws RemoteException;
}
