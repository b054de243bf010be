/* Stand-in for Hibiscus's AuslandsUeberweisung (host program, not served by any registry): a SEPA transfer order. */
package de.willuhn.jameica.hbci.rmi;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * Declares only accessors; the setters for the counter account's number and bank code take
 * parameters named iban and bic.
 */
public interface AuslandsUeberweisung extends Transfer {
	Konto getKonto() throws RemoteException;
	void setKonto(Konto konto) throws RemoteException;
	void setBetrag(double betrag) throws RemoteException;
	String getGegenkontoNummer() throws RemoteException;
	void setGegenkontoNummer(String iban) throws RemoteException;
	void setGegenkontoBLZ(String bic) throws RemoteException;
	void setGegenkontoName(String name) throws RemoteException;
	void setZweck(String zweck) throws RemoteException;
	Date getTermin() throws RemoteException;
	void setTermin(Date termin) throws RemoteException;
	boolean isTerminUeberweisung() throws RemoteException;
	void setTerminUeberweisung(boolean termin) throws RemoteException;
	boolean isUmbuchung() throws RemoteException;
	boolean ausgefuehrt() throws RemoteException;
	void setAusgefuehrt(boolean ausgefuehrt) throws RemoteException, de.willuhn.util.ApplicationException;
}
