/* Stand-in for Hibiscus's IBANInput (host program, not served by any registry): a text field for an IBAN; its value is
 * the IBAN in capitals without blanks. */
package de.willuhn.jameica.hbci.gui.input;

import de.willuhn.jameica.gui.input.TextInput;

public class IBANInput extends TextInput {
	public IBANInput(String value, BICInput bic) {
		super(value, 42);
	}

	@Override
	public Object getValue() {
		final Object v = super.getValue();
		return v == null ? null : v.toString().replaceAll("\\s", "").toUpperCase();
	}
}
