/* Stand-in for Jameica's ColumnLayout (host program, not served by any registry): a composite whose children stand in equal columns. */
package de.willuhn.jameica.gui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ColumnLayout {
	private final Composite composite;

	public ColumnLayout(Composite parent, int columns) {
		composite = new Composite(parent, SWT.NONE);
		final GridLayout gl = new GridLayout(columns, true);
		gl.marginWidth = gl.marginHeight = 0;
		composite.setLayout(gl);
		if (parent.getLayout() instanceof GridLayout) composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
	}

	public Composite getComposite() {
		return composite;
	}
}
