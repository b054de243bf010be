/* Stand-in for Jameica's TextInput (host program, not served by any registry): a one-line text field. */
package de.willuhn.jameica.gui.input;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TextInput extends AbstractInput {
	protected Text text;
	private String value, hint;
	private final int maxLength;

	public TextInput(String value) {
		this(value, 0, null);
	}

	public TextInput(String value, int maxLength) {
		this(value, maxLength, null);
	}

	public TextInput(String value, int maxLength, String hint) {
		this.value = value;
		this.maxLength = maxLength;
		this.hint = hint;
	}

	/** SWT style of the text field. */
	protected int style() {
		return SWT.BORDER | SWT.SINGLE;
	}

	@Override
	public Control getControl() {
		if (text == null) {
			text = new Text(getParent(), style());
			if (maxLength > 0) text.setTextLimit(maxLength);
			if (hint != null) text.setMessage(hint);
			text.setText(value == null ? "" : value);
			text.addListener(SWT.Modify, e -> value = text.getText());
		}
		return text;
	}

	public void setHint(String hint) {
		this.hint = hint;
		if (alive(text)) text.setMessage(hint);
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object v) {
		value = v == null ? null : v.toString();
		if (alive(text)) text.setText(value == null ? "" : value);
	}
}
