/* Stand-in for Hibiscus's account statement implementation (host program, not served by any registry): a row of table
   "kontoauszug"; the PDF itself lies in the file named by pfad and dateiname. */
package de.willuhn.jameica.hbci.server;

import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Kontoauszug;

import java.rmi.RemoteException;
import java.util.Date;

public class KontoauszugImpl extends AbstractDBObjectImpl implements Kontoauszug {
	public KontoauszugImpl() {
		super("kontoauszug");
	}

	public Konto getKonto() throws RemoteException {
		return values.get("konto_id") == null ? null : HBCIDBServiceImpl.get().createObject(Konto.class, str("konto_id"));
	}

	public void setKonto(Konto k) throws RemoteException { set("konto_id", k == null ? null : Long.valueOf(k.getID())); }
	public void setAusfuehrungsdatum(Date v) { set("ausgefuehrt_am", v); }
	public String getKommentar() { return str("kommentar"); }
	public void setKommentar(String v) { set("kommentar", v); }
	public String getPfad() { return str("pfad"); }
	public void setPfad(String v) { set("pfad", v); }
	public String getDateiname() { return str("dateiname"); }
	public void setDateiname(String v) { set("dateiname", v); }
	public Date getVon() { return date("von"); }
	public Date getBis() { return date("bis"); }
	public Integer getJahr() { return integerOrNull("jahr"); }
	public void setJahr(Integer v) { set("jahr", v); }
	public Integer getNummer() { return integerOrNull("nummer"); }
	public void setNummer(Integer v) { set("nummer", v); }
	public String getName1() { return str("name1"); }
	public void setName1(String v) { set("name1", v); }
	public String getName2() { return str("name2"); }
	public void setName2(String v) { set("name2", v); }
	public String getName3() { return str("name3"); }
	public void setName3(String v) { set("name3", v); }
	public Date getErstellungsdatum() { return date("erstellungsdatum"); }
	public void setErstellungsdatum(Date v) { set("erstellungsdatum", v); }
	public void setFormat(String v) { set("format", v); }
	public void setGelesenAm(Date v) { set("gelesen_am", v); }
}
