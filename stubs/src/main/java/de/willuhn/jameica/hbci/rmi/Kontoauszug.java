/* Stand-in for Hibiscus's Kontoauszug (host program, not served by any registry): an account statement with its
   PDF file. */
package de.willuhn.jameica.hbci.rmi;

import de.willuhn.datasource.rmi.DBObject;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * Declares accessors of a statement: its account, period, year and number, the path and file name
 * of its PDF, three names, and its creation and read dates.
 */
public interface Kontoauszug extends DBObject {
	Konto getKonto() throws RemoteException;
	void setKonto(Konto konto) throws RemoteException;
	void setAusfuehrungsdatum(Date datum) throws RemoteException;
	String getKommentar() throws RemoteException;
	void setKommentar(String kommentar) throws RemoteException;
	String getPfad() throws RemoteException;
	void setPfad(String pfad) throws RemoteException;
	String getDateiname() throws RemoteException;
	void setDateiname(String name) throws RemoteException;
	Date getVon() throws RemoteException;
	Date getBis() throws RemoteException;
	Integer getJahr() throws RemoteException;
	void setJahr(Integer jahr) throws RemoteException;
	Integer getNummer() throws RemoteException;
	void setNummer(Integer nummer) throws RemoteException;
	String getName1() throws RemoteException;
	void setName1(String name) throws RemoteException;
	String getName2() throws RemoteException;
	void setName2(String name) throws RemoteException;
	String getName3() throws RemoteException;
	void setName3(String name) throws RemoteException;
	Date getErstellungsdatum() throws RemoteException;
	void setErstellungsdatum(Date datum) throws RemoteException;
	void setFormat(String format) throws RemoteException;
	void setGelesenAm(Date datum) throws RemoteException;
}
