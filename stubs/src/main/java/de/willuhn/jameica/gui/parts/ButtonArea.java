/* Stand-in for Jameica's ButtonArea (host program, not served by any registry): a row of buttons. */
package de.willuhn.jameica.gui.parts;

import de.willuhn.jameica.gui.Action;
import de.willuhn.jameica.gui.Part;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

public class ButtonArea implements Part {
	private final List<Button> buttons = new ArrayList<>();

	/** The icon is not shown. */
	public void addButton(String title, Action action, Object context, boolean isDefault, String icon) {
		buttons.add(new Button(title, action, context, isDefault));
	}

	public void addButton(Button button) {
		buttons.add(button);
	}

	@Override
	public void paint(Composite parent) {
		final Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new RowLayout(SWT.HORIZONTAL));
		if (parent.getLayout() instanceof GridLayout) c.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		for (Button b : buttons) b.paint(c);
	}
}
