/* Stand-in for Hibiscus's transaction implementation (host program, not served by any registry): a row of table
   "umsatz". */
package de.willuhn.jameica.hbci.server;

import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Objects;

public class UmsatzImpl extends AbstractDBObjectImpl implements Umsatz {
	public UmsatzImpl() {
		super("umsatz");
	}

	@Override
	protected void check() throws ApplicationException {
		if (values.get("konto_id") == null || values.get("datum") == null) {
			throw new ApplicationException("Umsatz ohne Konto oder Datum");
		}
		if (values.get("valuta") == null) {
			set("valuta", date("datum"));
		}
	}

	/** The columns that make two transactions the same booking (the balance after it is compared by callers). */
	private static final String[] CONTENT = {"konto_id", "datum", "valuta", "betrag", "zweck", "zweck2", "zweck3",
			"empfaenger_name", "art", "flags"};

	/** Same booking: same account, dates, amount, texts, counterpart and flags, stored or not. */
	@Override
	public boolean equals(final Object other) {
		if (!(other instanceof UmsatzImpl)) {
			return false;
		}
		for (String c : CONTENT) {
			if (!Objects.equals(value(c), ((UmsatzImpl) other).value(c))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return Objects.hash(value("datum"), value("betrag"));
	}

	/** The value of a column as stored: dates as the day (Hibiscus keeps no time), numbers as double, no valuta = datum, no flags = 0. */
	private Object value(final String column) {
		Object v = values.get(column);
		if (v == null && "valuta".equals(column)) {
			return value("datum");
		}
		if (v == null && "flags".equals(column)) {
			return 0d;
		}
		return v instanceof Date ? (Object) ((Date) v).toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate() : v instanceof Number ? (Object) ((Number) v).doubleValue() : v;
	}

	public Konto getKonto() throws RemoteException {
		return values.get("konto_id") == null ? null : HBCIDBServiceImpl.get().createObject(Konto.class, str("konto_id"));
	}

	public void setKonto(Konto k) throws RemoteException { set("konto_id", k == null ? null : Long.valueOf(k.getID())); }
	public double getBetrag() { return dbl("betrag"); }
	public void setBetrag(double v) { set("betrag", v); }
	public Date getDatum() { return date("datum"); }
	public void setDatum(Date v) { set("datum", v); }
	public void setValuta(Date v) { set("valuta", v); }
	public double getSaldo() { return dbl("saldo"); }
	public void setSaldo(double v) { set("saldo", v); }
	public String getZweck() { return str("zweck"); }
	public void setZweck(String v) { set("zweck", v); }
	public String getZweck2() { return str("zweck2"); }
	public void setZweck2(String v) { set("zweck2", v); }
	public void setWeitereVerwendungszwecke(String[] v) { set("zweck3", v == null ? null : String.join("\n", v)); }
	public String getGegenkontoName() { return str("empfaenger_name"); }
	public void setGegenkontoName(String v) { set("empfaenger_name", v); }
	public void setArt(String v) { set("art", v); }
	public String getKommentar() { return str("kommentar"); }
	public void setKommentar(String v) { set("kommentar", v); }
	public int getFlags() { return integer("flags"); }
	public void setFlags(int v) { set("flags", v); }
	public boolean hasFlag(int flag) { return (getFlags() & flag) == flag; }
}
