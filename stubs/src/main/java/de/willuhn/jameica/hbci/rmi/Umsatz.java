/* Stand-in for Hibiscus's Umsatz (host program, not served by any registry): a transaction of an account. */
package de.willuhn.jameica.hbci.rmi;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * Declares a transaction's accessors; FLAG_NOTBOOKED, tested with hasFlag, marks one not yet
 * booked, which the console lists as "vorgemerkt".
 */
public interface Umsatz extends Transfer {
	int FLAG_NOTBOOKED = 2;

	Konto getKonto() throws RemoteException;
	void setKonto(Konto konto) throws RemoteException;
	void setBetrag(double betrag) throws RemoteException;
	Date getDatum() throws RemoteException;
	void setDatum(Date datum) throws RemoteException;
	void setValuta(Date valuta) throws RemoteException;
	double getSaldo() throws RemoteException;
	void setSaldo(double saldo) throws RemoteException;
	void setZweck(String zweck) throws RemoteException;
	String getZweck2() throws RemoteException;
	void setZweck2(String zweck2) throws RemoteException;
	void setWeitereVerwendungszwecke(String[] zwecke) throws RemoteException;
	void setGegenkontoName(String name) throws RemoteException;
	void setArt(String art) throws RemoteException;
	String getKommentar() throws RemoteException;
	void setKommentar(String kommentar) throws RemoteException;
	int getFlags() throws RemoteException;
	void setFlags(int flags) throws RemoteException;
	boolean hasFlag(int flag) throws RemoteException;
	String getMeta(String key, String defaultValue) throws RemoteException;
	void setMeta(String key, String value) throws RemoteException;
}
