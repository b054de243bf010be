/*
 * Fills the BCEE create dialog in the SWT assistant window with an owner, an IBAN typed in lower
 * case with spaces, and a LuxTrust id, then checks the stored account. The IBAN must be stored in
 * upper case without spaces, and the account number must be its last eight characters. The
 * customer number must be the LuxTrust id, and the BIC and description are fixed values.
 */
package de.bravenor.mahoe.banks.bcee;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.bravenor.mahoe.gui.AssistantWindow;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.hbci.rmi.Konto;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** In the SWT window, the BCEE assistant creates the account from the IBAN and LuxTrust id entered. */
class BceeAssistantTest {

	@Test
	void assistantCreatesTheAccountEntered() throws Exception {
		AssistantWindow.open();
		final Shell dialog = AssistantWindow.startAssistant(Bcee.BLZ, I18N.tr("BceeCreateAccountDialog.dialogTitle"));
		AssistantWindow.type(dialog, I18N.tr("AbstractCreateAccountDialog.accountOwner"), "Jean Schmit");
		// "lu28 0019 4006 4475 0000" becomes LU280019400644750000, and its last eight characters,
		// 44750000, become the account number.
		AssistantWindow.type(dialog, I18N.tr("BceeCreateAccountDialog.iban"), "lu28 0019 4006 4475 0000");
		AssistantWindow.type(dialog, I18N.tr("BceeCreateAccountDialog.luxTrustId"), "LT4711");
		final Konto k = AssistantWindow.create(dialog);

		assertEquals(Bcee.BLZ, k.getBLZ());
		assertEquals("LU280019400644750000", k.getIban());
		assertEquals("44750000", k.getKontonummer());
		assertEquals("LT4711", k.getKundennummer());
		assertEquals("BCEELULLXXX", k.getBic());
		assertEquals("Jean Schmit", k.getName());
		assertEquals("BCEE - Spuerkeess", k.getBezeichnung());
	}
}
