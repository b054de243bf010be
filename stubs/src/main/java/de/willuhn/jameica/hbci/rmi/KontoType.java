/* Stand-in for Hibiscus's KontoType (host program, not served by any registry): the kinds of accounts, stored as
   number in the account. */
package de.willuhn.jameica.hbci.rmi;

public enum KontoType {
	GIRO(1, "Girokonto"), BAUSPAR(60, "Bausparvertrag"), WERTPAPIERDEPOT(30, "Wertpapierdepot"),
	KREDITKARTE(50, "Kreditkartenkonto"), SONSTIGE(90, "Sonstige");

	private final int value;
	private final String name;

	KontoType(final int value, final String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	/** The type stored as this number, or null if none. */
	public static KontoType find(final Integer value) {
		for (KontoType t : values()) {
			if (value != null && t.value == value) {
				return t;
			}
		}
		return null;
	}
}
