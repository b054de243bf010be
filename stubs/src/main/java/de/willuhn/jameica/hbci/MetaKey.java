/* Stand-in for Hibiscus's MetaKey (host program, not served by any registry): named meta values of an account with
   their defaults. */
package de.willuhn.jameica.hbci;

import de.willuhn.jameica.hbci.rmi.Konto;

import java.rmi.RemoteException;

public enum MetaKey {
	/** Days between two downloads of the PDF statements (0 = at each synchronization). */
	KONTOAUSZUG_INTERVAL("kontoauszug.interval", "0"),
	/** Time of the last download of PDF statements, "dd.MM.yyyy HH:mm". */
	KONTOAUSZUG_INTERVAL_LAST("kontoauszug.interval.last", null),
	/** "true" if fetched statements shall be marked read. */
	KONTOAUSZUG_MARK_READ("kontoauszug.markread", "false");

	private final String name;
	private final String defaultValue;

	MetaKey(final String name, final String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public String get(final Konto konto) throws RemoteException {
		return konto.getMeta(name, defaultValue);
	}

	public void set(final Konto konto, final String value) throws RemoteException {
		konto.setMeta(name, value);
	}
}
