/*
 * Paints the Aktien settings part into a plain SWT shell and drives it with SWT events fired
 * straight at widgets, which are found by walking the widget tree. The test picks a depot in the
 * account combo, types a search term, selects the only hit and the second of three exchanges,
 * enters a share count and clicks add. It then checks the stored holding and the table. Next it
 * reopens the holding through the table's context menu, switches to the first exchange and saves
 * with update. Finally it checks that the stored listing id changed.
 */
package de.bravenor.mahoe.banks.aktien;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.bravenor.mahoe.gui.controller.AktienSettingsController;
import de.bravenor.mahoe.gui.parts.AktienSettingsPart;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** Aktien tab: a stock found on the stand-in is added to the depot on a chosen exchange and changed from the table's menu. */
class AktienSettingsSearchTest {

	/**
	 * Depth-first walk: each match is added before its own children are searched, so the list is
	 * in tree order and index 0 is the first matching widget. A Composite that matches the type is
	 * both added and searched.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Control> List<T> find(final Composite c, final Class<T> type, final List<T> found) {
		for (final Control child : c.getChildren()) {
			if (type.isInstance(child)) {
				found.add((T) child);
			}
			if (child instanceof Composite) {
				find((Composite) child, type, found);
			}
		}
		return found;
	}

	/**
	 * Selecting in code fires no event in SWT, so a Selection event is sent by hand to run the
	 * part's listeners. Any control that is not a Combo is cast to an SWT List, and any other type
	 * throws ClassCastException.
	 */
	private static void select(final Control c, final int index) {
		if (c instanceof Combo) {
			((Combo) c).select(index);
		} else {
			((org.eclipse.swt.widgets.List) c).select(index);
		}
		c.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Fires Selection on every enabled button whose text equals the label exactly. Two such
	 * buttons would both fire, and a disabled or absent button makes the click do nothing.
	 */
	private static void click(final Shell shell, final String text) {
		for (final Button b : find(shell, Button.class, new ArrayList<>())) {
			if (text.equals(b.getText()) && b.isEnabled()) {
				b.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	@Test
	void searchAddAndChangeStock() throws Exception {
		AktienTestHost.start();
		final Konto depot = AktienTestHost.depot("99999980");
		final Shell shell = new Shell(GUI.getDisplay());
		shell.setLayout(new GridLayout(1, false));
		final AktienSettingsController control = new AktienSettingsController();
		new AktienSettingsPart(control).paint(shell);

		final Combo konten = (Combo) control.getKonto().getControl();
		select(konten, findItem(konten, depot.getBezeichnung()));
		// The first Text in tree order is taken as the search field.
		final Text search = find(shell, Text.class, new ArrayList<>()).get(0);
		search.setText("siemens");
		// setText fires no key event, so a KeyUp is sent by hand for listeners bound to key
		// release.
		search.notifyListeners(SWT.KeyUp, new Event());
		// In tree order, list 0 holds the search hits and list 1 the exchanges of the selected
		// hit.
		final List<org.eclipse.swt.widgets.List> lists = find(shell, org.eclipse.swt.widgets.List.class, new ArrayList<>());
		assertEquals(1, lists.get(0).getItemCount());
		select(lists.get(0), 0);
		assertArrayEquals(new String[] { "Xetra", "Frankfurt", "Tradegate" }, lists.get(1).getItems());
		// Index 1 picks Frankfurt from Xetra, Frankfurt and Tradegate.
		select(lists.get(1), 1);
		// A count of 10.5 is stored in the purpose text as the translated label followed by
		// "10,50", with a comma and two decimals.
		control.getStockAmountInput().setValue(10.5);
		click(shell, I18N.tr("AktienSettingsController.add"));

		final Umsatz stock = depot.getUmsaetze().next();
		assertEquals("Siemens AG", stock.getGegenkontoName());
		assertEquals(I18N.tr("AktienSettingsController.amount") + "10,50", stock.getZweck());
		// Siemens on Frankfurt carries listing id 1002. After the update to Xetra below, the id is
		// 1001.
		assertEquals("1002", stock.getMeta(Aktien.STOCK_ID, ""));
		final Table table = find(shell, Table.class, new ArrayList<>()).get(0);
		assertEquals(1, table.getItemCount());

		// "change" from the table's menu loads the stock again; another exchange is then saved with "update"
		table.select(0);
		// The menu first gets a Show event, as when it opens, and then its first item is selected.
		table.getMenu().notifyListeners(SWT.Show, new Event());
		table.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
		// After "change", the exchange list again shows the stored choice, Frankfurt.
		assertEquals("Frankfurt", lists.get(1).getItem(lists.get(1).getSelectionIndex()));
		select(lists.get(1), 0);
		click(shell, I18N.tr("_update"));
		assertEquals("1001", depot.getUmsaetze().next().getMeta(Aktien.STOCK_ID, ""));
		shell.dispose();
	}

	/**
	 * Returns the first item that starts with the prefix, or −1; SWT ignores a select with −1. The
	 * depot's description is used as the prefix.
	 */
	private static int findItem(final Combo c, final String prefix) {
		for (int i = 0; i < c.getItemCount(); i++) {
			if (c.getItem(i).startsWith(prefix)) {
				return i;
			}
		}
		return -1;
	}
}
