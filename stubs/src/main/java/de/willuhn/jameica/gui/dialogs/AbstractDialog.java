/* Stand-in for Jameica's AbstractDialog (host program, not served by any registry): a modal SWT dialog; open() blocks
 * until close() and returns getData(), or throws the OperationCanceledException of a cancel (window closed, or thrown
 * by a button's action). */
package de.willuhn.jameica.gui.dialogs;

import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.system.OperationCanceledException;
import de.willuhn.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractDialog<T> {
	public static final int POSITION_CENTER = 0;

	private String title = "", panelText;
	private Image sideImage;
	private int width = SWT.DEFAULT, height = SWT.DEFAULT;
	private Shell shell;
	private boolean closed;
	private RuntimeException cancel;

	/** The dialog always opens in the middle of the screen, whatever the position. */
	public AbstractDialog(int position) {
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
		if (shell != null && !shell.isDisposed()) shell.setText(this.title);
	}

	public void setPanelText(String text) {
		this.panelText = text;
	}

	public void setSideImage(Image image) {
		this.sideImage = image;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	protected abstract void paint(Composite parent) throws Exception;

	protected abstract T getData() throws Exception;

	/** Ends the dialog; open() then returns getData(). */
	public void close() {
		closed = true;
		if (shell != null && !shell.isDisposed()) shell.dispose();
	}

	@SuppressWarnings("unchecked")
	public T open() throws Exception {
		if (Display.getCurrent() == null) {
			final Object[] result = new Object[1];
			final Exception[] error = new Exception[1];
			GUI.getDisplay().syncExec(() -> {
				try {
					result[0] = open();
				} catch (Exception e) {
					error[0] = e;
				}
			});
			if (error[0] != null) throw error[0];
			return (T) result[0];
		}
		final Display d = GUI.getDisplay();
		shell = new Shell(GUI.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setText(title);
		shell.setLayout(new GridLayout(sideImage == null ? 1 : 2, false));
		if (sideImage != null) new Label(shell, SWT.NONE).setImage(sideImage);
		final Composite body = new Composite(shell, SWT.NONE);
		body.setLayoutData(new GridData(GridData.FILL_BOTH));
		body.setLayout(new GridLayout(1, false));
		if (panelText != null) new Label(body, SWT.WRAP).setText(panelText);
		final Composite c = new Composite(body, SWT.NONE);
		c.setLayoutData(new GridData(GridData.FILL_BOTH));
		c.setLayout(new GridLayout(1, false));
		closed = false;
		cancel = null;
		shell.addListener(SWT.Close, e -> {
			if (!closed) cancel = new OperationCanceledException();
		});
		paint(c);
		final Point p = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		final Rectangle screen = d.getPrimaryMonitor().getClientArea();
		final int w = Math.min(screen.width, Math.max(width, p.x)), h = Math.min(screen.height, Math.max(height, p.y));
		shell.setSize(w, h);
		shell.setLocation(screen.x + (screen.width - w) / 2, screen.y + (screen.height - h) / 2);
		shell.open();
		while (!shell.isDisposed()) {
			try {
				if (!d.readAndDispatch()) d.sleep();
			} catch (OperationCanceledException e) {
				cancel = e;
				shell.dispose();
			} catch (RuntimeException e) {
				Logger.error("Fehler im Dialog", e);
				GUI.getStatusBar().setErrorText(String.valueOf(e.getMessage()));
			}
		}
		if (cancel != null) throw cancel;
		return getData();
	}
}
