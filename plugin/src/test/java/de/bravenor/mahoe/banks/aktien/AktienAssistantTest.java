/*
 * Opens the assistant window, makes sure at least one Aktien depot exists, then collects every
 * account number already used under the Aktien bank code. The expected number is found by counting
 * down from the bank code itself to the first number not in that set. The test then fills only the
 * owner field of the Aktien create dialog. It checks the new account's number, customer number,
 * description and depot type.
 */
package de.bravenor.mahoe.banks.aktien;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.bravenor.mahoe.gui.AssistantWindow;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** In the SWT window, the Aktien assistant creates a depot under the highest number not yet used. */
class AktienAssistantTest {

	@Test
	void assistantCreatesADepotUnderTheNextFreeNumber() throws Exception {
		AssistantWindow.open();
		// The depot takes the bank code itself as its number, so the countdown below has to go at
		// least one lower.
		AktienTestHost.depot(Aktien.BLZ); // the first number is taken
		final Set<String> used = new HashSet<>();
		for (DBIterator<Konto> it = Settings.getDBService().createList(Konto.class); it.hasNext();) {
			final Konto k = it.next();
			if (Aktien.BLZ.equals(k.getBLZ())) {
				used.add(k.getKontonummer());
			}
		}
		// Example: if the numbers BLZ and BLZ−1 are both taken, the loop stops at BLZ−2.
		// Long.toString writes no leading zeros, so the match relies on stored numbers having
		// none.
		long expected = Long.parseLong(Aktien.BLZ);
		while (used.contains(Long.toString(expected))) {
			expected--;
		}

		// The dialog is found by its translated title.
		final Shell dialog = AssistantWindow.startAssistant(Aktien.BLZ, I18N.tr("AktienCreateAccountDialog.dialogTitle"));
		AssistantWindow.type(dialog, I18N.tr("AbstractCreateAccountDialog.accountOwner"), "Erika Muster");
		final Konto k = AssistantWindow.create(dialog);

		assertEquals(Aktien.BLZ, k.getBLZ());
		assertEquals(Long.toString(expected), k.getKontonummer());
		assertEquals(Aktien.NAME, k.getKundennummer());
		assertEquals("Wertpapier-Konto", k.getBezeichnung());
		assertEquals(KontoType.WERTPAPIERDEPOT.getValue(), k.getAccountType());
	}
}
