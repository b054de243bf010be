/* Stand-in for Jameica's BackgroundTaskDialog (host program, not served by any registry): runs a background task in its
 * own thread and shows its progress, status and log; closes itself when the task ends. */
package de.willuhn.jameica.gui.dialogs;

import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.system.BackgroundTask;
import de.willuhn.jameica.system.OperationCanceledException;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

public class BackgroundTaskDialog extends AbstractDialog<Object> {
	private final BackgroundTask task;
	private Exception failure;

	public BackgroundTaskDialog(int position, BackgroundTask task) {
		super(position);
		this.task = task;
	}

	@Override
	protected void paint(Composite parent) {
		final Label status = new Label(parent, SWT.NONE);
		status.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		final ProgressBar bar = new ProgressBar(parent, SWT.HORIZONTAL);
		bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		final Text log = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY);
		final GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 150;
		gd.widthHint = 450;
		log.setLayoutData(gd);
		final org.eclipse.swt.widgets.Button cancel = new org.eclipse.swt.widgets.Button(parent, SWT.PUSH);
		cancel.setText("Abbrechen");
		cancel.addListener(SWT.Selection, e -> {
			task.interrupt();
			throw new OperationCanceledException();
		});
		final ProgressMonitor monitor = new ProgressMonitor() {
			private int percent;

			private void ui(Runnable r) {
				GUI.getDisplay().asyncExec(() -> {
					if (!bar.isDisposed()) r.run();
				});
			}

			public void setPercentComplete(int p) {
				percent = Math.max(0, Math.min(100, p));
				ui(() -> bar.setSelection(percent));
			}

			public void addPercentComplete(int p) {
				setPercentComplete(percent + p);
			}


			public void setStatus(int s) {
			}

			public void setStatusText(String text) {
				ui(() -> status.setText(text == null ? "" : text));
			}

			public void log(String msg) {
				ui(() -> log.append(msg + "\n"));
			}
		};
		final Thread t = new Thread(() -> {
			try {
				task.run(monitor);
			} catch (Exception e) {
				failure = e;
			}
			GUI.getDisplay().asyncExec(this::close);
		}, "background-task");
		t.setDaemon(true);
		t.start();
	}

	/** Ends with the task's own exception when it failed. */
	@Override
	protected Object getData() throws Exception {
		if (failure instanceof ApplicationException || failure instanceof RuntimeException) throw failure;
		if (failure != null) throw new ApplicationException(failure.getMessage(), failure);
		return null;
	}
}
