/* Stand-in for Jameica's datasource DBObject (host program, not served by any registry): an object kept in a database table. */
package de.willuhn.datasource.rmi;

import de.willuhn.datasource.GenericObject;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;

public interface DBObject extends GenericObject {
	void store() throws RemoteException, ApplicationException;

	void delete() throws RemoteException, ApplicationException;
}
