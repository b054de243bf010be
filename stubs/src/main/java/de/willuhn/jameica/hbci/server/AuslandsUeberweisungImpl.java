/* Stand-in for Hibiscus's SEPA transfer implementation (host program, not served by any registry): a row of table
   "auslandsueberweisung". */
package de.willuhn.jameica.hbci.server;

import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.util.Date;

public class AuslandsUeberweisungImpl extends AbstractDBObjectImpl implements AuslandsUeberweisung {
	public AuslandsUeberweisungImpl() {
		super("auslandsueberweisung");
	}

	public Konto getKonto() throws RemoteException {
		return values.get("konto_id") == null ? null : HBCIDBServiceImpl.get().createObject(Konto.class, str("konto_id"));
	}

	public void setKonto(Konto k) throws RemoteException { set("konto_id", k == null ? null : Long.valueOf(k.getID())); }
	public double getBetrag() { return dbl("betrag"); }
	public void setBetrag(double v) { set("betrag", v); }
	public String getGegenkontoNummer() { return str("empfaenger_konto"); }
	public void setGegenkontoNummer(String v) { set("empfaenger_konto", v); }
	public void setGegenkontoBLZ(String v) { set("empfaenger_bic", v); }
	public String getGegenkontoName() { return str("empfaenger_name"); }
	public void setGegenkontoName(String v) { set("empfaenger_name", v); }
	public String getZweck() { return str("zweck"); }
	public void setZweck(String v) { set("zweck", v); }
	public Date getTermin() { return date("termin"); }
	public void setTermin(Date v) { set("termin", v); }
	public boolean isTerminUeberweisung() { return integer("banktermin") == 1; }
	public void setTerminUeberweisung(boolean v) { set("banktermin", v ? 1 : 0); }
	public boolean isUmbuchung() { return integer("umbuchung") == 1; }
	public boolean ausgefuehrt() { return integer("ausgefuehrt") == 1; }

	public void setAusgefuehrt(boolean v) throws RemoteException, ApplicationException {
		set("ausgefuehrt", v ? 1 : 0);
		set("ausgefuehrt_am", v ? new Date() : null);
		store();
	}
}
