/* Stand-in for Hibiscus's AccountInput (host program, not served by any registry): a text field for an account number. */
package de.willuhn.jameica.hbci.gui.input;

import de.willuhn.jameica.gui.input.TextInput;

public class AccountInput extends TextInput {
	public AccountInput(String value, int maxLength) {
		super(value, maxLength);
	}
}
