/* Stand-in for Jameica's TablePart (host program, not served by any registry): a table of objects, one column per
 * attribute, with a double-click action and a context menu. */
package de.willuhn.jameica.gui.parts;

import de.willuhn.jameica.gui.Action;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.gui.Part;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TablePart implements Part {
	private final List<Object> items;
	private final Action action;
	private final List<String[]> columns = new ArrayList<>();
	private ContextMenu menu;
	private Table table;

	public TablePart(List<?> list, Action action) {
		this.items = new ArrayList<>(list);
		this.action = action;
	}

	public void addColumn(String title, String attribute) {
		columns.add(new String[] { title, attribute });
	}

	/** Widths, order and state are not remembered between starts. */
	public void setRememberColWidths(boolean b) {
	}

	public void setRememberOrder(boolean b) {
	}

	public void setRememberState(boolean b) {
	}

	public void setContextMenu(ContextMenu menu) {
		this.menu = menu;
	}

	public void addItem(Object o) {
		items.add(o);
		if (table != null && !table.isDisposed()) addRow(o);
	}

	public void removeAll() {
		items.clear();
		if (table != null && !table.isDisposed()) table.removeAll();
	}

	/** The object of the selected row, or null. */
	public Object getSelection() {
		return table == null || table.isDisposed() || table.getSelectionCount() == 0 ? null : table.getSelection()[0].getData();
	}

	private void addRow(Object o) {
		final TableItem ti = new TableItem(table, SWT.NONE);
		ti.setData(o);
		for (int i = 0; i < columns.size(); i++) {
			final String a = columns.get(i)[1];
			String v = "";
			try {
				// Only a public no-argument get method is read here, so an attribute reachable
				// only through an is method or through GenericObject.getAttribute gives an empty
				// cell; Jameica's TablePart reads column attributes through its bean lookup, which
				// also serves GenericObject attributes.
				final Object r = o.getClass().getMethod("get" + Character.toUpperCase(a.charAt(0)) + a.substring(1)).invoke(o);
				v = r == null ? "" : r.toString();
			} catch (ReflectiveOperationException e) {
				// no such attribute: empty cell
			}
			ti.setText(i, v);
		}
	}

	@Override
	public synchronized void paint(Composite parent) throws RemoteException {
		table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		if (parent.getLayout() instanceof GridLayout) table.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (String[] c : columns) new TableColumn(table, SWT.LEFT).setText(c[0]);
		for (Object o : items) addRow(o);
		for (TableColumn c : table.getColumns()) c.pack();
		if (action != null) {
			table.addListener(SWT.DefaultSelection, e -> {
				try {
					action.handleAction(getSelection());
				} catch (ApplicationException ae) {
					GUI.getStatusBar().setErrorText(ae.getMessage());
				}
			});
		}
		if (menu != null) menu.paint(table, this::getSelection);
	}
}
