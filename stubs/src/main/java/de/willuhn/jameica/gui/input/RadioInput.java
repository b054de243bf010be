/* Stand-in for Jameica's RadioInput (host program, not served by any registry): a radio button in a named group; the
 * group's value is the value of its selected button. */
package de.willuhn.jameica.gui.input;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

public class RadioInput extends AbstractInput {
	private static final Map<String, List<RadioInput>> GROUPS = new HashMap<>();
	private final String group;
	private final Object value;
	private boolean selected;
	private Button radio;

	public RadioInput(String group, Object value) {
		this.group = group;
		this.value = value;
		final List<RadioInput> members = GROUPS.computeIfAbsent(group, g -> new ArrayList<>());
		members.removeIf(r -> r.radio != null && r.radio.isDisposed());
		members.add(this);
	}

	@Override
	public Control getControl() {
		if (radio == null) {
			radio = new Button(getParent(), SWT.RADIO);
			radio.setText(getName() == null ? String.valueOf(value) : getName());
			radio.setSelection(selected);
			radio.addListener(SWT.Selection, e -> {
				if (radio.getSelection()) select(group, value);
			});
		}
		return radio;
	}

	/** Value of the selected button of the group, or null. */
	public static Object getValue(String group) {
		for (RadioInput r : GROUPS.getOrDefault(group, List.of())) {
			if (r.selected) return r.value;
		}
		return null;
	}

	/** Selects the button of the group with the given value and deselects the others. */
	public static void select(String group, Object value) {
		for (RadioInput r : GROUPS.getOrDefault(group, List.of())) {
			r.selected = value != null && value.equals(r.value);
			if (alive(r.radio)) r.radio.setSelection(r.selected);
		}
	}

	@Override
	public Object getValue() {
		return selected;
	}

	@Override
	public void setValue(Object v) {
		if (Boolean.TRUE.equals(v)) select(group, value);
	}
}
