/* Stand-in for Jameica's FileInput (host program, not served by any registry): a file name field with a button that opens the file chooser. */
package de.willuhn.jameica.gui.input;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

public class FileInput extends AbstractInput {
	private Composite comp;
	private Text text;
	private String value;
	private final boolean save;

	public FileInput(String file, boolean save) {
		this.value = file;
		this.save = save;
	}

	@Override
	public Control getControl() {
		if (comp == null) {
			comp = new Composite(getParent(), SWT.NONE);
			final GridLayout gl = new GridLayout(2, false);
			gl.marginWidth = gl.marginHeight = 0;
			comp.setLayout(gl);
			text = new Text(comp, SWT.BORDER | SWT.SINGLE);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			text.setText(value == null ? "" : value);
			text.addListener(SWT.Modify, e -> value = text.getText());
			final Button b = new Button(comp, SWT.PUSH);
			b.setText("...");
			b.addListener(SWT.Selection, e -> {
				final FileDialog d = new FileDialog(comp.getShell(), save ? SWT.SAVE : SWT.OPEN);
				d.setFileName(value);
				final String f = d.open();
				if (f != null) text.setText(f);
			});
		}
		return comp;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object v) {
		value = v == null ? null : v.toString();
		if (alive(text)) text.setText(value == null ? "" : value);
	}
}
