/* Stand-in for Jameica's TabGroup (host program, not served by any registry): a container that is one tab of a tab folder. */
package de.willuhn.jameica.gui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class TabGroup extends Container {
	private final Composite composite;

	public TabGroup(TabFolder folder, String name) {
		final TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(name);
		composite = new Composite(folder, SWT.NONE);
		composite.setLayout(grid(2));
		item.setControl(composite);
	}

	@Override
	public Composite getComposite() {
		return composite;
	}
}
