/* Stand-in for Hibiscus's Nachricht (host program, not served by any registry): a message of a bank. */
package de.willuhn.jameica.hbci.rmi;

import de.willuhn.datasource.rmi.DBObject;

import java.rmi.RemoteException;
import java.util.Date;

public interface Nachricht extends DBObject {
	void setBLZ(String blz) throws RemoteException;
	String getNachricht() throws RemoteException;
	void setNachricht(String text) throws RemoteException;
	Date getDatum() throws RemoteException;
	void setDatum(Date datum) throws RemoteException;
	String getMeta(String key, String defaultValue) throws RemoteException;
	void setMeta(String key, String value) throws RemoteException;
}
