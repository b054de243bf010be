/* Stand-in for Hibiscus's ImportMessage (host program, not served by any registry): tells the consumers that an object was imported (e.g. a fetched transaction, statement or bank message). */
package de.willuhn.jameica.hbci.messaging;

import de.willuhn.datasource.GenericObject;
import de.willuhn.jameica.messaging.Message;

public class ImportMessage implements Message {
	private final GenericObject object;

	public ImportMessage(final GenericObject object) {
		this.object = object;
	}

	public GenericObject getObject() {
		return object;
	}
}
