/*
 * Drives the running Jameica window through AssistantWindow to check the plug-in's settings view
 * and its create-account assistant for two banks. Each test opens a view or dialog from the menu,
 * fills fields found by their labels and presses buttons. It then waits until the effect shows,
 * either in the settings or as a stored Konto. The window is opened once for the class, and open
 * skips all tests when DISPLAY is unset.
 */
package de.bravenor.mahoe.gui;

import static de.bravenor.mahoe.gui.AssistantWindow.click;
import static de.bravenor.mahoe.gui.AssistantWindow.display;
import static de.bravenor.mahoe.gui.AssistantWindow.field;
import static de.bravenor.mahoe.gui.AssistantWindow.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.bravenor.mahoe.MahoeMain;
import de.bravenor.mahoe.Settings;
import de.bravenor.mahoe.banks.santander.SantanderBank;
import de.bravenor.mahoe.banks.targobank.TargoBank;
import de.bravenor.mahoe.gui.views.SettingsView;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 2 and 3 in the SWT window (needs a display, e.g. Xvfb): the settings view saves, the assistant creates accounts. */
class WindowTest {

  @BeforeAll
  static void openWindow() throws Exception {
    AssistantWindow.open();
  }

  @Test
  void settingsViewSavesAChangedValue() throws Exception {
    // The test reads the current value first and flips it, so it works whatever value was stored
    // before.
    final boolean before = Settings.isSeleniumAutoClose();
    AssistantWindow.menu("de.bravenor.mahoe.gui.actions.ViewSettingsAction");
    // waitFor polls until its supplier returns non-null, so false has to be mapped to null.
    waitFor(() -> GUI.getCurrentView() instanceof SettingsView ? true : null);
    // field must run on the SWT thread, so the checkbox is found and toggled inside syncExec.
    // setSelection alone sends no Selection event, hence notifyListeners.
    display().syncExec(() -> {
      final Button box = field(GUI.getShell(), "Firefox Fenster automatisch schließen", Button.class);
      box.setSelection(!before);
      box.notifyListeners(SWT.Selection, new Event());
    });
    // click is asynchronous, so the next line polls until the saved value appears.
    click(GUI.getShell(), I18N.tr("SettingsView.save"));
    waitFor(() -> Settings.isSeleniumAutoClose() != before ? true : null);
    // a new start reads the value from the plug-in's settings file
    assertEquals(!before, new de.willuhn.jameica.system.Settings(MahoeMain.class).getBoolean("Mahoe.seleniumAutoClose", before));
  }

  @Test
  void assistantCreatesATargoBankAccount() throws Exception {
    final Shell dialog = AssistantWindow.startAssistant(TargoBank.BLZ, I18N.tr("TargoBankCreateAccountDialog.dialogTitle"));
    AssistantWindow.type(dialog, I18N.tr("AbstractCreateAccountDialog.accountOwner"), "Erika Muster");
    AssistantWindow.type(dialog, I18N.tr("TargoBankCreateAccountDialog.lblCardAccount"), "5500 0000 0000 0004");
    AssistantWindow.type(dialog, I18N.tr("TargoBankCreateAccountDialog.lblLogin"), "kunde42");
    // create waits for Hibiscus's account view and reloads the account by its ID, so these checks
    // read the stored record.
    final Konto stored = AssistantWindow.create(dialog);
    assertEquals("Erika Muster", stored.getName());
    assertEquals("kunde42", stored.getKundennummer());
    // The number typed with spaces under the card-account label is stored without them as the
    // Kartennummer meta value.
    assertEquals("5500000000000004", stored.getMeta("Kartennummer", null));
  }

  @Test
  void assistantCreatesASantanderTagesgeldkonto() throws Exception {
    final Shell dialog = AssistantWindow.startAssistant(SantanderBank.BLZ, I18N.tr("SantanderCreateAccountDialog.dialogTitle"));
    AssistantWindow.type(dialog, I18N.tr("AbstractCreateAccountDialog.accountOwner"), "Max Mustermann");
    AssistantWindow.type(dialog, I18N.tr("SantanderCreateAccountDialog.login"), "7300123456");
    AssistantWindow.type(dialog, I18N.tr("SantanderCreateAccountDialog.ktoNumber"), "1234567890");
    final Konto stored = AssistantWindow.create(dialog); // the kind preselected is the Tagesgeldkonto
    // A Tagesgeldkonto is stored with the GIRO account type.
    assertEquals(KontoType.GIRO.getValue(), stored.getAccountType());
    assertEquals("1234567890", stored.getKontonummer());
  }
}
