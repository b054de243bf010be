/* Stand-in for Jameica's SelectInput (host program, not served by any registry): a drop-down of objects, shown by an
 * attribute; its value is the selected object. */
package de.willuhn.jameica.gui.input;

import de.willuhn.datasource.GenericObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;

public class SelectInput extends AbstractInput {
	private final List<Object> list;
	private Object value;
	private String attribute, pleaseChoose;
	private Combo combo;

	public SelectInput(List<?> list, Object preselected) {
		this.list = new ArrayList<>(list);
		this.value = preselected;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	/** An extra first entry with this text that stands for no selection (value null). */
	public void setPleaseChoose(String text) {
		this.pleaseChoose = text;
	}

	/** Text shown for an entry: its attribute if one is set, else its string form. */
	protected String format(Object o) {
		if (attribute == null || o == null) return String.valueOf(o);
		try {
			final String g = Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
			for (String prefix : new String[] { "get", "is" }) {
				try {
					final Method m = o.getClass().getMethod(prefix + g);
					return String.valueOf(m.invoke(o));
				} catch (NoSuchMethodException e) {
					// next prefix
				}
			}
			if (o instanceof GenericObject) return String.valueOf(((GenericObject) o).getAttribute(attribute));
		} catch (Exception e) {
			// shown by its string form
		}
		return String.valueOf(o);
	}

	private int offset() {
		return pleaseChoose == null ? 0 : 1;
	}

	private static boolean same(Object a, Object b) {
		if (Objects.equals(a, b)) return true;
		try {
			return a instanceof GenericObject && b instanceof GenericObject && a.getClass() == b.getClass()
					&& Objects.equals(((GenericObject) a).getID(), ((GenericObject) b).getID());
		} catch (Exception e) {
			return false;
		}
	}

	private int indexOf(Object v) {
		for (int i = 0; i < list.size(); i++) {
			if (same(list.get(i), v)) return i + offset();
		}
		return pleaseChoose != null || list.isEmpty() ? 0 : -1;
	}

	@Override
	public Control getControl() {
		if (combo == null) {
			combo = new Combo(getParent(), SWT.READ_ONLY | SWT.DROP_DOWN);
			if (pleaseChoose != null) combo.add(pleaseChoose);
			for (Object o : list) combo.add(format(o));
			final int i = indexOf(value);
			if (i >= 0 && i < combo.getItemCount()) combo.select(i);
			combo.addListener(SWT.Selection, e -> {
				final int s = combo.getSelectionIndex() - offset();
				value = s >= 0 && s < list.size() ? list.get(s) : null;
			});
		}
		return combo;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object v) {
		final int i = indexOf(v);
		value = i - offset() >= 0 && i - offset() < list.size() ? list.get(i - offset()) : null;
		if (alive(combo) && i >= 0 && i < combo.getItemCount()) combo.select(i);
	}
}
