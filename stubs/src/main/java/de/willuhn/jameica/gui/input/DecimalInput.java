/* Stand-in for Jameica's DecimalInput (host program, not served by any registry): a text field for a number in the given format; empty gives null. */
package de.willuhn.jameica.gui.input;

import java.text.DecimalFormat;
import java.text.ParsePosition;

public class DecimalInput extends TextInput {
	private final DecimalFormat format;

	public DecimalInput(DecimalFormat format) {
		super("");
		this.format = format;
	}

	@Override
	public Object getValue() {
		final String s = (String) super.getValue();
		if (s == null || s.trim().isEmpty()) return null;
		final ParsePosition pos = new ParsePosition(0);
		final Number n = format.parse(s.trim(), pos);
		return n == null || pos.getIndex() != s.trim().length() ? null : n.doubleValue();
	}

	@Override
	public void setValue(Object v) {
		super.setValue(v instanceof Number ? format.format(v) : v);
	}
}
