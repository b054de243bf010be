/* Stand-in for Hibiscus's KontoNew view (host program, not served by any registry): shows the data of an account. */
package de.willuhn.jameica.hbci.gui.views;

import de.willuhn.jameica.gui.AbstractView;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.gui.input.TextInput;
import de.willuhn.jameica.gui.util.LabelGroup;
import de.willuhn.jameica.hbci.rmi.Konto;

/**
 * bind sets the title and, if an account is current, lists its fields as disabled text fields,
 * with null shown as empty.
 */
public class KontoNew extends AbstractView {
	@Override
	public void bind() throws Exception {
		GUI.getView().setTitle("Konto-Details");
		final Konto k = (Konto) getCurrentObject();
		if (k == null) return;
		final LabelGroup g = new LabelGroup(getParent(), "Eigenschaften", false);
		final Object[][] rows = { { "Bezeichnung", k.getBezeichnung() }, { "Kontoinhaber", k.getName() },
				{ "Kontonummer", k.getKontonummer() }, { "Unterkonto", k.getUnterkonto() }, { "BLZ", k.getBLZ() },
				{ "IBAN", k.getIban() }, { "BIC", k.getBic() }, { "Kundenkennung", k.getKundennummer() },
				{ "Kontoart", k.getAccountType() }, { "Währung", k.getWaehrung() }, { "Zugangsweg", k.getBackendClass() } };
		for (Object[] r : rows) {
			final TextInput t = new TextInput(r[1] == null ? "" : r[1].toString());
			t.disable();
			g.addLabelPair((String) r[0], t);
		}
	}
}
