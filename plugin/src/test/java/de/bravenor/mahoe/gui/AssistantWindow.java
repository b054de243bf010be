package de.bravenor.mahoe.gui;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.bravenor.mahoe.MahoeSynchronizeBackend;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.Main;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.gui.views.KontoNew;
import de.willuhn.jameica.hbci.rmi.Konto;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Test support: the host's SWT window (needs a display, e.g. Xvfb), driven as a user drives its menu, views and the create-account assistant. */
public final class AssistantWindow {
  private static Display display;

  private AssistantWindow() {}

  public static synchronized void open() throws Exception {
    assumeTrue(System.getenv("DISPLAY") != null, "no DISPLAY: window tests skipped (run them under Xvfb, e.g. xvfb-run)");
    if (display != null) return;
    Main.start();
    final Thread t = new Thread(GUI::startWindow, "swt");
    t.setDaemon(true);
    t.start();
    display = waitFor(() -> Display.findDisplay(t));
    waitFor(() -> shell("Jameica", null));
  }

  /** Menu entry of the assistant, the bank chosen in its start dialog; returns the bank's first dialog. */
  public static Shell startAssistant(String blz, String dialogTitle) throws Exception {
    menu("de.bravenor.mahoe.assistant.CreateAccountAssistantAction");
    final Shell start = waitFor(() -> shell(I18N.tr("CreateKontoStartDialog.dialogTitle"), null));
    display.syncExec(() -> {
      final Button radio = find(start, Button.class, b -> MahoeSynchronizeBackend.getBlzSupported().get(blz).equals(b.getText()));
      radio.setSelection(true);
      radio.notifyListeners(SWT.Selection, new Event());
    });
    click(start, I18N.tr("CreateKontoStartDialog.startAssistentBtn"));
    return waitShell(dialogTitle, start);
  }

  /** Waits for a shown shell with this title other than the given one. */
  public static Shell waitShell(String title, Shell not) throws InterruptedException {
    return waitFor(() -> shell(title, not));
  }

  private static Shell shell(String title, Shell not) {
    return ui(() -> {
      for (Shell s : display.getShells()) if (s != not && !s.isDisposed() && s.isVisible() && title.equals(s.getText())) return s;
      return null;
    });
  }

  /** Runs the action of the main menu entry naming the given class (asynchronously, as dialogs block). */
  public static void menu(String actionClass) {
    display.asyncExec(() -> menuItem(GUI.getShell().getMenuBar(), actionClass).notifyListeners(SWT.Selection, new Event()));
  }

  /** Types the text into the field beside the label. */
  public static void type(Composite shell, String label, String text) {
    display.syncExec(() -> field(shell, label, Text.class).setText(text));
  }

  /** The input of the given type beside the label with the given text (call on the SWT thread). */
  public static <T extends Control> T field(Composite root, String label, Class<T> type) {
    final Label l = find(root, Label.class, x -> label.equals(x.getText()));
    final Control[] siblings = l.getParent().getChildren();
    for (int i = 0; i < siblings.length - 1; i++)
      if (siblings[i] == l) return type.isInstance(siblings[i + 1]) ? type.cast(siblings[i + 1]) : find((Composite) siblings[i + 1], type, x -> true);
    return null;
  }

  public static void click(Composite shell, String text) {
    display.asyncExec(() -> find(shell, Button.class, b -> text.equals(b.getText())).notifyListeners(SWT.Selection, new Event()));
  }

  /** Presses the create button, then returns the account as stored once the assistant shows it in Hibiscus's account view. */
  public static Konto create(Shell dialog) throws Exception {
    final Object before = GUI.getCurrentView();
    click(dialog, I18N.tr("AbstractCreateAccountDialog.createAccountBtn"));
    final KontoNew view = waitFor(() -> GUI.getCurrentView() != before && GUI.getCurrentView() instanceof KontoNew ? (KontoNew) GUI.getCurrentView() : null);
    return Settings.getDBService().createObject(Konto.class, ((Konto) view.getCurrentObject()).getID());
  }

  private static <T> T ui(Supplier<T> s) {
    final List<T> r = new ArrayList<>();
    display.syncExec(() -> r.add(s.get()));
    return r.get(0);
  }

  public static Display display() { return display; }

  public static <T> T waitFor(Supplier<T> s) throws InterruptedException {
    for (int i = 0; i < 300; i++) {
      final T t = s.get();
      if (t != null) return t;
      Thread.sleep(100);
    }
    throw new AssertionError("timed out");
  }

  private static MenuItem menuItem(Menu menu, String actionClass) {
    for (MenuItem i : menu.getItems()) {
      if (actionClass.equals(i.getData())) return i;
      final MenuItem sub = i.getMenu() == null ? null : menuItem(i.getMenu(), actionClass);
      if (sub != null) return sub;
    }
    return null;
  }

  private static <T extends Control> T find(Composite root, Class<T> type, Predicate<T> p) {
    for (Control c : root.getChildren()) {
      if (type.isInstance(c) && p.test(type.cast(c))) return type.cast(c);
      final T t = c instanceof Composite ? find((Composite) c, type, p) : null;
      if (t != null) return t;
    }
    return null;
  }
}
