/* Stand-in for Jameica's CheckboxInput (host program, not served by any registry): a check box with a Boolean value. */
package de.willuhn.jameica.gui.input;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

public class CheckboxInput extends AbstractInput {
	private Button box;
	private boolean value;

	public CheckboxInput(boolean value) {
		this.value = value;
	}

	@Override
	public Control getControl() {
		if (box == null) {
			box = new Button(getParent(), SWT.CHECK);
			box.setSelection(value);
			box.addListener(SWT.Selection, e -> value = box.getSelection());
		}
		return box;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object v) {
		value = Boolean.TRUE.equals(v);
		if (alive(box)) box.setSelection(value);
	}
}
