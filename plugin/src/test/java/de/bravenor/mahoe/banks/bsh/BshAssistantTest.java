/*
 * Opens the assistant, starts the web host so the Schwäbisch Hall site can be reached through the
 * proxy, and sets the password the callback returns. Only the customer number is typed into the
 * start dialog. A second dialog with the same title follows, and only the owner is entered there.
 * The assertions check that contract number, sub-account, IBAN and the VTN meta come from the
 * site, and that the customer number comes from the input.
 */
package de.bravenor.mahoe.banks.bsh;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.bravenor.mahoe.banks.WebSiteTestHost;
import de.bravenor.mahoe.gui.AssistantWindow;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** In the SWT window, the Schwäbisch Hall assistant fetches the contracts and the IBAN from the bank's stand-in. */
class BshAssistantTest {

	@Test
	void assistantCreatesTheContractFetchedFromTheSite() throws Exception {
		AssistantWindow.open();
		WebSiteTestHost.start();
		WebSiteTestHost.password = "bauspar1";
		final String title = I18N.tr("BshCreateAccountDialog.dialogTitle");
		final Shell start = AssistantWindow.startAssistant(SchwaebischHall.BLZ, title);
		AssistantWindow.type(start, I18N.tr("BshCreateKontoStartDialog.kdNumber"), "4711123456");
		AssistantWindow.click(start, I18N.tr("BshCreateKontoStartDialog.startAssistentBtn"));
		// The start shell is passed along because both dialogs share the same title.
		final Shell dialog = AssistantWindow.waitShell(title, start);
		AssistantWindow.type(dialog, I18N.tr("AbstractCreateAccountDialog.accountOwner"), "Erika Mustermann");
		final Konto k = AssistantWindow.create(dialog);

		assertEquals(SchwaebischHall.BLZ, k.getBLZ());
		assertEquals("6012345678", k.getKontonummer());
		assertEquals("A01", k.getUnterkonto());
		assertEquals("4711123456", k.getKundennummer());
		assertEquals("DE71500604146012345678", k.getIban());
		// The contract number is stored in the meta entry "Vertragsnummer (VTN)", fetched from the
		// site.
		assertEquals("98765432", k.getMeta("Vertragsnummer (VTN)", null));
		assertEquals("Erika Mustermann", k.getName());
		assertEquals(SchwaebischHall.NAME, k.getBezeichnung());
		assertEquals(KontoType.BAUSPAR.getValue(), k.getAccountType());
	}
}
