/* Stand-in for Hibiscus's Transfer (host program, not served by any registry): what transactions and transfers share. */
package de.willuhn.jameica.hbci.rmi;

import de.willuhn.datasource.rmi.DBObject;

import java.rmi.RemoteException;

public interface Transfer extends DBObject {
	double getBetrag() throws RemoteException;
	String getGegenkontoName() throws RemoteException;
	String getZweck() throws RemoteException;
}
