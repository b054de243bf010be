/* Stand-in for Jameica's ContextMenu (host program, not served by any registry): a pop-up menu for a table whose entries act on the selected row. */
package de.willuhn.jameica.gui.parts;

import de.willuhn.jameica.gui.GUI;
import de.willuhn.util.ApplicationException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ContextMenu {
	private final List<ContextMenuItem> items = new ArrayList<>();

	public void addItem(ContextMenuItem item) {
		items.add(item);
	}

	/** Attaches the menu to the control; the supplier gives the selected object when the menu opens. */
	void paint(Control control, Supplier<Object> selection) {
		final Menu menu = new Menu(control);
		menu.addListener(SWT.Show, e -> {
			for (MenuItem mi : menu.getItems()) mi.dispose();
			final Object o = selection.get();
			for (ContextMenuItem item : items) {
				final MenuItem mi = new MenuItem(menu, SWT.PUSH);
				mi.setText(item.getText());
				mi.setEnabled(item.isEnabledFor(o));
				mi.addListener(SWT.Selection, ev -> {
					try {
						item.getAction().handleAction(o);
					} catch (ApplicationException ae) {
						GUI.getStatusBar().setErrorText(ae.getMessage());
					}
				});
			}
		});
		control.setMenu(menu);
	}
}
