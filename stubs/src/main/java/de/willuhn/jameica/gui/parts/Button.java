/* Stand-in for Jameica's Button (host program, not served by any registry): a push button that runs an action. */
package de.willuhn.jameica.gui.parts;

import de.willuhn.jameica.gui.Action;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.gui.Part;
import de.willuhn.util.ApplicationException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class Button implements Part {
	private final String title;
	private final Action action;
	private final Object context;
	private final boolean isDefault;
	private boolean enabled = true;
	private org.eclipse.swt.widgets.Button button;

	public Button(String title, Action action) {
		this(title, action, null, false);
	}

	public Button(String title, Action action, Object context, boolean isDefault) {
		this.title = title;
		this.action = action;
		this.context = context;
		this.isDefault = isDefault;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (button != null && !button.isDisposed()) button.setEnabled(enabled);
	}

	@Override
	public void paint(Composite parent) {
		button = new org.eclipse.swt.widgets.Button(parent, SWT.PUSH);
		button.setText(title);
		button.setEnabled(enabled);
		if (isDefault) parent.getShell().setDefaultButton(button);
		// An OperationCanceledException passes on to the event loop, which in a dialog cancels it.
		button.addListener(SWT.Selection, e -> {
			try {
				action.handleAction(context);
			} catch (ApplicationException ae) {
				GUI.getStatusBar().setErrorText(ae.getMessage());
			}
		});
	}
}
