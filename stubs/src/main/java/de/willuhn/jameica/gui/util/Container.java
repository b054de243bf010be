/* Stand-in for Jameica's Container (host program, not served by any registry): a composite with a grid that takes label
 * pairs, texts, headlines, parts and button rows. */
package de.willuhn.jameica.gui.util;

import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.gui.Part;
import de.willuhn.jameica.gui.input.AbstractInput;
import de.willuhn.jameica.gui.input.RadioInput;
import de.willuhn.jameica.gui.parts.ButtonArea;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class Container {
	public abstract Composite getComposite();

	/** Grid layout with the given number of columns, as the containers use it. */
	static GridLayout grid(int columns) {
		return new GridLayout(Math.max(1, columns), false);
	}

	private int columns() {
		final Object l = getComposite().getLayout();
		return l instanceof GridLayout ? ((GridLayout) l).numColumns : 1;
	}

	private Control last() {
		final Control[] c = getComposite().getChildren();
		return c[c.length - 1];
	}

	private static GridData span(int style, int span) {
		final GridData gd = new GridData(style);
		gd.horizontalSpan = span;
		return gd;
	}

	public void addLabelPair(String name, AbstractInput input) {
		final Label l = new Label(getComposite(), SWT.NONE);
		l.setText(name == null ? "" : name);
		l.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		input.paint(getComposite());
		last().setLayoutData(span(GridData.FILL_HORIZONTAL, Math.max(1, columns() - 1)));
	}

	public void addRadioInput(RadioInput input, String name) {
		addLabelPair(name, input);
	}

	/** A text; a wrapping text spans the whole row, else it takes one cell. */
	public void addText(String text, boolean wrap) {
		final Label l = new Label(getComposite(), wrap ? SWT.WRAP : SWT.NONE);
		l.setText(text == null ? "" : text);
		final GridData gd = span(GridData.FILL_HORIZONTAL, wrap ? columns() : 1);
		if (wrap) gd.widthHint = 500;
		l.setLayoutData(gd);
	}

	public void addHeadline(String text) {
		final Label l = new Label(getComposite(), SWT.NONE);
		l.setText(text == null ? "" : text);
		final FontData fd = l.getFont().getFontData()[0];
		fd.setStyle(SWT.BOLD);
		final Font bold = new Font(l.getDisplay(), fd);
		l.setFont(bold);
		l.addListener(SWT.Dispose, e -> bold.dispose());
		l.setLayoutData(span(GridData.FILL_HORIZONTAL, columns()));
	}

	public void addPart(Part part) {
		final Composite c = new Composite(getComposite(), SWT.NONE);
		c.setLayoutData(span(GridData.FILL_BOTH, columns()));
		c.setLayout(grid(1));
		try {
			part.paint(c);
		} catch (RemoteException e) {
			Logger.error("Anzeige fehlgeschlagen", e);
			GUI.getStatusBar().setErrorText(e.getMessage());
		}
	}

	public void addButtonArea(ButtonArea area) {
		final Composite c = new Composite(getComposite(), SWT.NONE);
		c.setLayoutData(span(GridData.FILL_HORIZONTAL, columns()));
		c.setLayout(grid(1));
		area.paint(c);
	}
}
