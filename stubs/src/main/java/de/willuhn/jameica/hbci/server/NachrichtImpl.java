/* Stand-in for Hibiscus's bank message implementation (host program, not served by any registry): a row of table
   "nachricht". */
package de.willuhn.jameica.hbci.server;

import de.willuhn.jameica.hbci.rmi.Nachricht;

import java.util.Date;

public class NachrichtImpl extends AbstractDBObjectImpl implements Nachricht {
	public NachrichtImpl() {
		super("nachricht");
	}

	public void setBLZ(String v) { set("blz", v); }
	public String getNachricht() { return str("nachricht"); }
	public void setNachricht(String v) { set("nachricht", v); }
	public Date getDatum() { return date("datum"); }
	public void setDatum(Date v) { set("datum", v); }
}
