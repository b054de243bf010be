/* Stand-in for Jameica's datasource GenericObject (host program, not served by any registry): an object with an id and named attributes. */
package de.willuhn.datasource;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface GenericObject extends Remote {
	String getID() throws RemoteException;

	Object getAttribute(String name) throws RemoteException;

	/** Whether both stand for the same thing (for stored objects: the same row). */
	boolean equals(GenericObject other) throws RemoteException;
}
