/* Stand-in for Hibiscus's ObjectChangedMessage (host program, not served by any registry): tells the consumers that an object was changed. */
package de.willuhn.jameica.hbci.messaging;

import de.willuhn.datasource.GenericObject;
import de.willuhn.jameica.messaging.Message;

public class ObjectChangedMessage implements Message {
	private final GenericObject object;

	public ObjectChangedMessage(final GenericObject object) {
		this.object = object;
	}

	public GenericObject getObject() {
		return object;
	}
}
