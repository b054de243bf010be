package de.bravenor.mahoe.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.bravenor.mahoe.MahoeMain;
import de.bravenor.mahoe.MahoeSynchronizeBackend;
import de.bravenor.mahoe.Settings;
import de.bravenor.mahoe.banks.targobank.TargoBank;
import de.bravenor.mahoe.gui.views.SettingsView;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.Main;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.hbci.gui.views.KontoNew;
import de.willuhn.jameica.hbci.rmi.Konto;

import java.util.ArrayList;
import java.util.List;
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
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 2 and 3 in the SWT window (needs a display, e.g. Xvfb): the settings view saves, the assistant creates an account. */
class WindowTest {
  private static Display display;

  @BeforeAll
  static void openWindow() throws Exception {
    assumeTrue(System.getenv("DISPLAY") != null, "no DISPLAY: window tests skipped (run them under Xvfb, e.g. xvfb-run)");
    Main.start();
    final Thread t = new Thread(GUI::startWindow, "swt");
    t.setDaemon(true);
    t.start();
    display = waitFor(() -> Display.findDisplay(t));
    waitFor(() -> shell("Jameica"));
  }

  @Test
  void settingsViewSavesAChangedValue() throws Exception {
    final boolean before = Settings.isSeleniumAutoClose();
    menu("de.bravenor.mahoe.gui.actions.ViewSettingsAction");
    waitFor(() -> GUI.getCurrentView() instanceof SettingsView ? true : null);
    display.syncExec(() -> {
      final Button box = field(GUI.getShell(), "Firefox Fenster automatisch schließen", Button.class);
      box.setSelection(!before);
      box.notifyListeners(SWT.Selection, new Event());
    });
    click(GUI.getShell(), I18N.tr("SettingsView.save"));
    waitFor(() -> Settings.isSeleniumAutoClose() != before ? true : null);
    // a new start reads the value from the plug-in's settings file
    assertEquals(!before, new de.willuhn.jameica.system.Settings(MahoeMain.class).getBoolean("Mahoe.seleniumAutoClose", before));
  }

  @Test
  void assistantCreatesATargoBankAccount() throws Exception {
    menu("de.bravenor.mahoe.assistant.CreateAccountAssistantAction");
    final Shell start = waitFor(() -> shell(I18N.tr("CreateKontoStartDialog.dialogTitle")));
    display.syncExec(() -> {
      final Button radio = find(start, Button.class, b -> MahoeSynchronizeBackend.getBlzSupported().get(TargoBank.BLZ).equals(b.getText()));
      radio.setSelection(true);
      radio.notifyListeners(SWT.Selection, new Event());
    });
    click(start, I18N.tr("CreateKontoStartDialog.startAssistentBtn"));
    final Shell dialog = waitFor(() -> shell(I18N.tr("TargoBankCreateAccountDialog.dialogTitle")));
    display.syncExec(() -> {
      field(dialog, I18N.tr("AbstractCreateAccountDialog.accountOwner"), Text.class).setText("Erika Muster");
      field(dialog, I18N.tr("TargoBankCreateAccountDialog.lblCardAccount"), Text.class).setText("5500 0000 0000 0004");
      field(dialog, I18N.tr("TargoBankCreateAccountDialog.lblLogin"), Text.class).setText("kunde42");
    });
    click(dialog, I18N.tr("AbstractCreateAccountDialog.createAccountBtn"));
    final KontoNew view = waitFor(() -> GUI.getCurrentView() instanceof KontoNew ? (KontoNew) GUI.getCurrentView() : null);

    final Konto shown = (Konto) view.getCurrentObject();
    Konto stored = null;
    final DBIterator<Konto> it = de.willuhn.jameica.hbci.Settings.getDBService().createList(Konto.class);
    while (it.hasNext()) {
      final Konto k = it.next();
      if (k.getID().equals(shown.getID())) stored = k;
    }
    assertTrue(stored != null, "account not in the store");
    assertEquals("Erika Muster", stored.getName());
    assertEquals("kunde42", stored.getKundennummer());
    assertEquals("5500000000000004", stored.getMeta("Kartennummer", null));
  }

  // --- driving SWT from the test thread ---

  private static <T> T ui(Supplier<T> s) {
    final List<T> r = new ArrayList<>();
    display.syncExec(() -> r.add(s.get()));
    return r.get(0);
  }

  private static <T> T waitFor(Supplier<T> s) throws InterruptedException {
    for (int i = 0; i < 300; i++) {
      final T t = s.get();
      if (t != null) return t;
      Thread.sleep(100);
    }
    throw new AssertionError("timed out");
  }

  private static Shell shell(String title) {
    return ui(() -> {
      for (Shell s : display.getShells()) if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())) return s;
      return null;
    });
  }

  /** Runs the action of the main menu entry naming the given class (asynchronously, as dialogs block). */
  private static void menu(String actionClass) {
    display.asyncExec(() -> {
      final MenuItem item = menuItem(GUI.getShell().getMenuBar(), actionClass);
      item.notifyListeners(SWT.Selection, new Event());
    });
  }

  private static MenuItem menuItem(Menu menu, String actionClass) {
    for (MenuItem i : menu.getItems()) {
      if (actionClass.equals(i.getData())) return i;
      final MenuItem sub = i.getMenu() == null ? null : menuItem(i.getMenu(), actionClass);
      if (sub != null) return sub;
    }
    return null;
  }

  private static void click(Composite root, String text) {
    display.asyncExec(() -> find(root, Button.class, b -> text.equals(b.getText())).notifyListeners(SWT.Selection, new Event()));
  }

  private static <T extends Control> T find(Composite root, Class<T> type, java.util.function.Predicate<T> p) {
    for (Control c : root.getChildren()) {
      if (type.isInstance(c) && p.test(type.cast(c))) return type.cast(c);
      final T t = c instanceof Composite ? find((Composite) c, type, p) : null;
      if (t != null) return t;
    }
    return null;
  }

  /** The input of the given type beside the label with the given text. */
  private static <T extends Control> T field(Composite root, String label, Class<T> type) {
    final Label l = find(root, Label.class, x -> label.equals(x.getText()));
    final Control[] siblings = l.getParent().getChildren();
    for (int i = 0; i < siblings.length - 1; i++) {
      if (siblings[i] == l) return siblings[i + 1] instanceof Composite ? find((Composite) siblings[i + 1], type, x -> true) : type.cast(siblings[i + 1]);
    }
    return null;
  }
}
