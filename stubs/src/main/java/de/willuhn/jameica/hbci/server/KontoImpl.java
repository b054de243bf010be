/* Stand-in for Hibiscus's account implementation (host program, not served by any registry): a row of table "konto". */
package de.willuhn.jameica.hbci.server;

import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;

public class KontoImpl extends AbstractDBObjectImpl implements Konto {
	public KontoImpl() {
		super("konto");
	}

	@Override
	protected void check() throws ApplicationException {
		if (str("blz") == null || str("blz").isBlank() || str("kontonummer") == null || str("kontonummer").isBlank()) {
			throw new ApplicationException("Bitte BLZ und Kontonummer angeben.");
		}
		if (str("waehrung") == null) {
			set("waehrung", "EUR");
		}
	}

	public String getKontonummer() { return str("kontonummer"); }
	public void setKontonummer(String v) { set("kontonummer", v); }
	public String getUnterkonto() { return str("unterkonto"); }
	public void setUnterkonto(String v) { set("unterkonto", v); }
	public String getBLZ() { return str("blz"); }
	public void setBLZ(String v) { set("blz", v); }
	public String getName() { return str("name"); }
	public void setName(String v) { set("name", v); }
	public String getBezeichnung() { return str("bezeichnung"); }
	public void setBezeichnung(String v) { set("bezeichnung", v); }
	public String getKundennummer() { return str("kundennummer"); }
	public void setKundennummer(String v) { set("kundennummer", v); }
	public String getWaehrung() { return str("waehrung"); }
	public String getIban() { return str("iban"); }
	public void setIban(String v) { set("iban", v); }
	public String getBic() { return str("bic"); }
	public void setBic(String v) { set("bic", v); }
	public String getBackendClass() { return str("backend_class"); }
	public void setBackendClass(String v) { set("backend_class", v); }
	public Integer getAccountType() { return integerOrNull("acctype"); }
	public void setAccountType(Integer v) { set("acctype", v); }
	public int getFlags() { return integer("flags"); }
	public void setFlags(int v) { set("flags", v); }
	public boolean hasFlag(int flag) { return (getFlags() & flag) == flag; }
	public void setKommentar(String v) { set("kommentar", v); }
	public double getSaldo() { return dbl("saldo"); }
	public Date getSaldoDatum() { return date("saldo_datum"); }
	public void setSaldoAvailable(double v) { set("saldo_available", v); }

	public void setSaldo(double v) {
		set("saldo", v);
		set("saldo_datum", new Date());
	}

	public String getLongName() {
		return (getBezeichnung() == null ? getName() : getBezeichnung()) + ", Kto. " + getKontonummer() + " [" + getBLZ() + "]";
	}

	public DBIterator<Umsatz> getUmsaetze() throws RemoteException {
		return getUmsaetze(null, null);
	}

	public DBIterator<Umsatz> getUmsaetze(int days) throws RemoteException {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -days);
		return getUmsaetze(cal.getTime(), null);
	}

	public DBIterator<Umsatz> getUmsaetze(Date from, Date to) throws RemoteException {
		DBIterator<Umsatz> list = HBCIDBServiceImpl.get().createList(Umsatz.class);
		list.addFilter("konto_id = ?", Long.valueOf(getID()));
		if (from != null) {
			list.addFilter("datum >= ?", dayStart(from, 0));
		}
		if (to != null) {
			list.addFilter("datum < ?", dayStart(to, 1));
		}
		list.setOrder("order by datum desc, id desc");
		return list;
	}

	/** The start of the given day plus some days. */
	static Date dayStart(Date date, int plusDays) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DATE, plusDays);
		return cal.getTime();
	}

	public void addToProtokoll(String kommentar, int typ) throws RemoteException {
		if (getID() == null) {
			throw new RemoteException("account not stored");
		}
		HBCIDBServiceImpl.get().executeUpdate("insert into protokoll (konto_id, kommentar, datum, typ) values (?, ?, ?, ?)",
				new Object[] {Long.valueOf(getID()), kommentar, new Date(), typ});
	}
}
