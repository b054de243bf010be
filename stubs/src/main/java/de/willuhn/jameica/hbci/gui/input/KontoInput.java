/* Stand-in for Hibiscus's KontoInput (host program, not served by any registry): a drop-down of the accounts in the
 * store that the filter accepts; " - " stands for none. */
package de.willuhn.jameica.hbci.gui.input;

import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.gui.input.SelectInput;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.gui.filter.KontoFilter;
import de.willuhn.jameica.hbci.rmi.Konto;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class KontoInput extends SelectInput {
	public KontoInput(Konto konto, KontoFilter filter) throws RemoteException {
		super(accounts(filter), konto);
		setPleaseChoose(" - ");
	}

	private static List<Konto> accounts(KontoFilter filter) throws RemoteException {
		final List<Konto> list = new ArrayList<>();
		final DBIterator<Konto> it = Settings.getDBService().createList(Konto.class);
		while (it.hasNext()) {
			final Konto k = it.next();
			if (filter == null || filter.accept(k)) list.add(k);
		}
		return list;
	}

	@Override
	protected String format(Object o) {
		try {
			final Konto k = (Konto) o;
			final String name = k.getBezeichnung() != null ? k.getBezeichnung() : k.getName();
			return (name == null ? "" : name + ", ") + "Kto. " + k.getKontonummer() + " [" + k.getBLZ() + "]";
		} catch (RemoteException e) {
			return String.valueOf(o);
		}
	}
}
