/* Stand-in for Hibiscus's BICInput (host program, not served by any registry): a text field for a BIC (at most 11 characters). */
package de.willuhn.jameica.hbci.gui.input;

import de.willuhn.jameica.gui.input.TextInput;

public class BICInput extends TextInput {
	public BICInput(String value) {
		super(value, 11);
	}
}
