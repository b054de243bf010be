/* Stand-in for Jameica's AbstractInput (host program, not served by any registry): an input field that keeps its value
 * with or without a painted SWT control, with a comment shown beside it. */
package de.willuhn.jameica.gui.input;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public abstract class AbstractInput {
	private Composite parent;
	private Label commentLabel;
	private String comment, name;
	private boolean mandatory, enabled = true;
	private final List<Listener> listeners = new ArrayList<>();

	/** Creates the control in getParent() on the first call and returns it. */
	public abstract Control getControl();

	public abstract Object getValue();

	public abstract void setValue(Object value);

	protected Composite getParent() {
		return parent;
	}

	/** Paints the control and its comment into the parent. */
	public void paint(Composite p) {
		final Composite c = new Composite(p, SWT.NONE);
		final GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = gl.marginHeight = 0;
		c.setLayout(gl);
		if (p.getLayout() instanceof GridLayout) c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.parent = c;
		final Control ctl = getControl();
		ctl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ctl.setEnabled(enabled);
		// mandatory fields are marked by a light yellow background
		if (mandatory) ctl.setBackground(new Color(ctl.getDisplay(), 255, 255, 205));
		for (Listener l : listeners) ctl.addListener(SWT.Selection, l);
		commentLabel = new Label(c, SWT.NONE);
		commentLabel.setText(comment == null ? "" : comment);
	}

	protected static boolean alive(Control c) {
		return c != null && !c.isDisposed();
	}

	public void addListener(Listener l) {
		listeners.add(l);
		if (parent != null && alive(getControl())) getControl().addListener(SWT.Selection, l);
	}

	public void setComment(String comment) {
		this.comment = comment;
		if (commentLabel != null && !commentLabel.isDisposed()) {
			commentLabel.setText(comment == null ? "" : comment);
			commentLabel.getParent().layout(true);
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (parent != null && alive(getControl())) getControl().setEnabled(enabled);
	}

	public void enable() {
		setEnabled(true);
	}

	public void disable() {
		setEnabled(false);
	}
}
