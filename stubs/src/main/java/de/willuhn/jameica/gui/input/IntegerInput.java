/* Stand-in for Jameica's IntegerInput (host program, not served by any registry): a text field for whole numbers; empty gives null. */
package de.willuhn.jameica.gui.input;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

public class IntegerInput extends TextInput {
	public IntegerInput() {
		super("");
	}

	@Override
	public Control getControl() {
		final boolean created = text == null;
		super.getControl();
		if (created) text.addListener(SWT.Verify, e -> e.doit = e.text.chars().allMatch(Character::isDigit));
		return text;
	}

	@Override
	public Object getValue() {
		final String s = (String) super.getValue();
		return s == null || s.trim().isEmpty() ? null : Integer.valueOf(s.trim());
	}
}
