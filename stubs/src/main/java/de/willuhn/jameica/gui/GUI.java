/* Stand-in for Jameica's GUI (host program, not served by any registry): the SWT main window with the plug-in's menu from
 * plugin.xml, a content area for views, a title and a status bar. */
package de.willuhn.jameica.gui;

import de.willuhn.jameica.messaging.Message;
import de.willuhn.jameica.messaging.MessageConsumer;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.jameica.system.OperationCanceledException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GUI {
	private static Display display;
	private static Shell shell, hidden;
	private static Composite content;
	private static Label title, status;
	private static AbstractView current;

	/** Title line above the current view. */
	public static class View {
		public void setTitle(String text) {
			if (title != null && !title.isDisposed()) title.setText(text == null ? "" : text);
		}
	}

	/** Status line below the current view; without a window the text goes to the terminal. */
	public static class StatusBar {
		public void setErrorText(String text) {
			show(text, true);
		}

		private void show(String text, boolean error) {
			if (status == null || status.isDisposed()) {
				System.out.println((error ? "FEHLER: " : "") + text);
				return;
			}
			getDisplay().asyncExec(() -> {
				if (status.isDisposed()) return;
				status.setText(text == null ? "" : text);
				status.setForeground(getDisplay().getSystemColor(error ? SWT.COLOR_RED : SWT.COLOR_DARK_GREEN));
			});
		}
	}

	/** Creates widgets in the host's style. */
	public static class StyleFactory {
		public Text createText(Composite parent) {
			return new Text(parent, SWT.BORDER | SWT.SINGLE);
		}
	}

	private static final View VIEW = new View();
	private static final StatusBar STATUS_BAR = new StatusBar();
	private static final StyleFactory STYLE = new StyleFactory();

	public static synchronized Display getDisplay() {
		if (display == null || display.isDisposed()) display = Display.getDefault();
		return display;
	}

	public static Shell getShell() {
		if (shell != null && !shell.isDisposed()) return shell;
		// No main window: dialogs get a hidden parent.
		if (hidden == null || hidden.isDisposed()) hidden = new Shell(getDisplay());
		return hidden;
	}

	public static View getView() {
		return VIEW;
	}

	public static StatusBar getStatusBar() {
		return STATUS_BAR;
	}

	public static StyleFactory getStyleFactory() {
		return STYLE;
	}

	/** The view shown at the moment (null before the first one). */
	public static AbstractView getCurrentView() {
		return current;
	}

	/** Opens the main window with the plug-in's menu and runs the event loop until it is closed. */
	public static void startWindow() {
		final Display d = getDisplay();
		shell = new Shell(d);
		shell.setText("Jameica");
		shell.setLayout(new GridLayout(1, false));
		title = new Label(shell, SWT.NONE);
		title.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		content = new Composite(shell, SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		content.setLayout(new GridLayout(1, false));
		status = new Label(shell, SWT.BORDER);
		status.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		final MenuItem file = new MenuItem(bar, SWT.CASCADE);
		file.setText("&Datei");
		final Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
		file.setMenu(fileMenu);
		final MenuItem quit = new MenuItem(fileMenu, SWT.PUSH);
		quit.setText("&Beenden");
		quit.addListener(SWT.Selection, e -> shell.close());
		loadMenu(bar);

		Application.getMessagingFactory().registerMessageConsumer(new MessageConsumer() {
			public boolean autoRegister() {
				return false;
			}

			public Class[] getExpectedMessageTypes() {
				return new Class[] { StatusBarMessage.class };
			}

			public void handleMessage(Message message) {
				final StatusBarMessage m = (StatusBarMessage) message;
				STATUS_BAR.show(m.getText(), m.getType() == StatusBarMessage.TYPE_ERROR);
			}
		});

		shell.setSize(1200, 950);
		shell.open();
		while (!shell.isDisposed()) {
			try {
				if (!d.readAndDispatch()) d.sleep();
			} catch (OperationCanceledException e) {
				Logger.info("Vorgang abgebrochen");
			} catch (RuntimeException e) {
				Logger.error("Fehler im Fenster", e);
				STATUS_BAR.setErrorText(String.valueOf(e.getMessage()));
			}
		}
		shell = null;
	}

	/** Adds the menu entries of every plugin.xml on the class path to the menu bar. */
	private static void loadMenu(Menu bar) {
		try {
			for (URL url : java.util.Collections.list(GUI.class.getClassLoader().getResources("plugin.xml"))) {
				try (InputStream in = url.openStream()) {
					final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
					for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
						if (n instanceof Element && "menu".equals(n.getNodeName())) addItems(bar, (Element) n);
					}
				}
			}
		} catch (Exception e) {
			Logger.error("plugin.xml: Menue nicht lesbar", e);
		}
	}

	private static void addItems(Menu menu, Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !"item".equals(n.getNodeName())) continue;
			final Element e = (Element) n;
			final String name = e.getAttribute("name");
			if ("-".equals(name)) {
				new MenuItem(menu, SWT.SEPARATOR);
				continue;
			}
			final boolean sub = e.getElementsByTagName("item").getLength() > 0;
			final MenuItem item = new MenuItem(menu, sub ? SWT.CASCADE : SWT.PUSH);
			item.setText(name);
			if (sub) {
				final Menu m = new Menu(menu.getShell(), SWT.DROP_DOWN);
				item.setMenu(m);
				addItems(m, e);
			} else {
				final String action = e.getAttribute("action");
				item.setData(action);
				item.addListener(SWT.Selection, ev -> run(action));
			}
		}
	}

	/** Runs the action class a menu entry names. */
	private static void run(String actionClass) {
		try {
			final Action a = (Action) Class.forName(actionClass, true, GUI.class.getClassLoader()).getDeclaredConstructor().newInstance();
			a.handleAction(null);
		} catch (ApplicationException e) {
			STATUS_BAR.setErrorText(e.getMessage());
		} catch (ReflectiveOperationException e) {
			Logger.error("Aktion nicht ladbar: " + actionClass, e);
			STATUS_BAR.setErrorText("Aktion nicht ladbar: " + actionClass);
		}
	}

	/** Shows the given view with the given object in the content area of the main window. */
	public static void startView(Class<?> viewClass, Object o) {
		if (Display.getCurrent() == null) {
			getDisplay().syncExec(() -> startView(viewClass, o));
			return;
		}
		try {
			final AbstractView view = (AbstractView) viewClass.getDeclaredConstructor().newInstance();
			if (current != null) current.unbind();
			if (content == null || content.isDisposed()) {
				// No main window: the view gets its own shell.
				final Shell s = new Shell(getDisplay());
				s.setLayout(new GridLayout(1, false));
				s.setSize(1000, 700);
				content = new Composite(s, SWT.NONE);
				content.setLayoutData(new GridData(GridData.FILL_BOTH));
				content.setLayout(new GridLayout(1, false));
				s.open();
			}
			// Unlike Jameica's GUI, which keeps the views shown before so that startPreviousView
			// can return to them, this stub throws the old view's widgets away and keeps no
			// earlier view.
			for (Control c : content.getChildren()) c.dispose();
			current = view;
			view.setCurrentObject(o);
			view.setParent(content);
			view.bind();
			content.layout(true, true);
		} catch (ApplicationException e) {
			STATUS_BAR.setErrorText(e.getMessage());
		} catch (Exception e) {
			Logger.error("Ansicht nicht anzeigbar: " + viewClass.getName(), e);
			STATUS_BAR.setErrorText("Ansicht nicht anzeigbar: " + e.getMessage());
		}
	}
}
