/* Stand-in for Hibiscus's Konto (host program, not served by any registry): a bank account with its flags, meta
   values, transactions and protocol. */
package de.willuhn.jameica.hbci.rmi;

import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.datasource.rmi.DBObject;

import java.rmi.RemoteException;
import java.util.Date;

public interface Konto extends DBObject {
	int FLAG_NONE = 0;
	int FLAG_DISABLED = 1;
	int FLAG_OFFLINE = 2;

	String getKontonummer() throws RemoteException;
	void setKontonummer(String kontonummer) throws RemoteException;
	String getUnterkonto() throws RemoteException;
	void setUnterkonto(String unterkonto) throws RemoteException;
	String getBLZ() throws RemoteException;
	void setBLZ(String blz) throws RemoteException;
	String getName() throws RemoteException;
	void setName(String name) throws RemoteException;
	String getBezeichnung() throws RemoteException;
	void setBezeichnung(String bezeichnung) throws RemoteException;
	String getKundennummer() throws RemoteException;
	void setKundennummer(String kundennummer) throws RemoteException;
	String getWaehrung() throws RemoteException;
	String getIban() throws RemoteException;
	void setIban(String iban) throws RemoteException;
	String getBic() throws RemoteException;
	void setBic(String bic) throws RemoteException;
	String getBackendClass() throws RemoteException;
	void setBackendClass(String backend) throws RemoteException;
	Integer getAccountType() throws RemoteException;
	void setAccountType(Integer type) throws RemoteException;
	int getFlags() throws RemoteException;
	void setFlags(int flags) throws RemoteException;
	boolean hasFlag(int flag) throws RemoteException;
	void setKommentar(String kommentar) throws RemoteException;
	double getSaldo() throws RemoteException;
	void setSaldo(double saldo) throws RemoteException;
	void setSaldoAvailable(double saldo) throws RemoteException;
	Date getSaldoDatum() throws RemoteException;
	/** Bezeichnung, Kontonummer and BLZ in one line. */
	String getLongName() throws RemoteException;
	String getMeta(String key, String defaultValue) throws RemoteException;
	void setMeta(String key, String value) throws RemoteException;
	/** All transactions, newest first. */
	DBIterator<Umsatz> getUmsaetze() throws RemoteException;
	/** Transactions of the last days, newest first. */
	DBIterator<Umsatz> getUmsaetze(int days) throws RemoteException;
	/** Transactions booked from the day "from" to the day "to" (each may be null), newest first. */
	DBIterator<Umsatz> getUmsaetze(Date from, Date to) throws RemoteException;
	/** Adds an entry to the account's protocol (typ 0 = info, 1 = success, 2 = error). */
	void addToProtokoll(String kommentar, int typ) throws RemoteException;
}
