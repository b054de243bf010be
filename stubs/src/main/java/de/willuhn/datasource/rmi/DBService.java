/* Stand-in for Jameica's datasource DBService (host program, not served by any registry): creates objects and lists of a database. */
package de.willuhn.datasource.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DBService extends Remote {
	<T extends DBObject> T createObject(Class<? extends DBObject> type, String id) throws RemoteException;

	<T extends DBObject> DBIterator<T> createList(Class<? extends DBObject> type) throws RemoteException;

	int executeUpdate(String sql, Object[] params) throws RemoteException;
}
