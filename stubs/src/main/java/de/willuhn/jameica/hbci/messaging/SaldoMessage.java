/* Stand-in for Hibiscus's SaldoMessage (host program, not served by any registry): tells the consumers that the balance of an account changed. */
package de.willuhn.jameica.hbci.messaging;

import de.willuhn.datasource.GenericObject;
import de.willuhn.jameica.messaging.Message;

public class SaldoMessage implements Message {
	private final GenericObject object;

	public SaldoMessage(final GenericObject object) {
		this.object = object;
	}

	public GenericObject getObject() {
		return object;
	}
}
