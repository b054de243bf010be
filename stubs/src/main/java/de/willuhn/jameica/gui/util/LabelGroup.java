/* Stand-in for Jameica's LabelGroup (host program, not served by any registry): a container in a titled group box. */
package de.willuhn.jameica.gui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class LabelGroup extends Container {
	private final Group group;

	public LabelGroup(Composite parent, String name, boolean fullSize) {
		group = new Group(parent, SWT.NONE);
		group.setText(name == null ? "" : name);
		group.setLayout(grid(2));
		if (parent.getLayout() instanceof GridLayout) group.setLayoutData(new GridData(fullSize ? GridData.FILL_BOTH : GridData.FILL_HORIZONTAL));
	}

	@Override
	public Composite getComposite() {
		return group;
	}
}
