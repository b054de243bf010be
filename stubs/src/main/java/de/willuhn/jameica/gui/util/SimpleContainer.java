/* Stand-in for Jameica's SimpleContainer (host program, not served by any registry): a plain container composite. */
package de.willuhn.jameica.gui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SimpleContainer extends Container {
	private final Composite composite;

	public SimpleContainer(Composite parent) {
		this(parent, false);
	}

	public SimpleContainer(Composite parent, boolean fullSize) {
		this(parent, fullSize, 2);
	}

	public SimpleContainer(Composite parent, boolean fullSize, int numColumns) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(grid(numColumns));
		if (parent.getLayout() instanceof GridLayout) composite.setLayoutData(new GridData(fullSize ? GridData.FILL_BOTH : GridData.FILL_HORIZONTAL));
	}

	@Override
	public Composite getComposite() {
		return composite;
	}
}
