/* Stand-in for Jameica's TextAreaInput (host program, not served by any registry): a multi-line text field. */
package de.willuhn.jameica.gui.input;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

public class TextAreaInput extends TextInput {
	public TextAreaInput(String value) {
		super(value);
	}

	public TextAreaInput(String value, int maxLength) {
		super(value, maxLength);
	}

	@Override
	protected int style() {
		return SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
	}

	@Override
	public void paint(org.eclipse.swt.widgets.Composite p) {
		super.paint(p);
		final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 60;
		getControl().setLayoutData(gd);
	}
}
