/*
 * Lists stock entries in a table with six columns and a context menu, and after painting adds a
 * hover tooltip that shows each row's full name. For the tooltip, paint reads TablePart's private
 * field "table" by reflection and hooks one listener onto that widget. Column widths are
 * remembered; sort order and table state are not.
 */
package de.bravenor.mahoe.banks.aktien.gui.parts;

import de.bravenor.mahoe.banks.aktien.gui.menu.AktienSettingsAktienTabelleContextMenu;
import de.bravenor.mahoe.banks.aktien.gui.menu.AktienTabelleContextMenuListener;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.Action;
import de.willuhn.jameica.gui.parts.TablePart;
import de.willuhn.logging.Logger;

import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Tabellenpart für die Bestandliste.
 * 
 */
public class AktienSettingsAktienTabellePart extends TablePart {

	/**
	 * Default constructor.
	 * 
	 * @param tableList List of stock entries
	 * @param action  'Click' action to use in table.
	 * @param contextMenuListener Listener handling context menu.
	 */
	public AktienSettingsAktienTabellePart(final List<AktienListEntry> tableList,
			final Action action, final AktienTabelleContextMenuListener contextMenuListener) {
		super(tableList, action);
		setRememberColWidths(true);
		setRememberOrder(false);
		setRememberState(false);

		// Each column pairs a translated header with a property of the AktienListEntry rows; the
		// tooltip further down shows getName instead of the nameShort column value.
		this.addColumn(I18N.tr("AktienSettingsAktienTabellePart.name"), "nameShort");
		this.addColumn(I18N.tr("AktienSettingsAktienTabellePart.exchange"), "exchangeShort");
		this.addColumn(I18N.tr("AktienSettingsAktienTabellePart.amount"), "amount");
		this.addColumn(I18N.tr("AktienSettingsAktienTabellePart.stockId"), "stockId");
		this.addColumn(I18N.tr("AktienSettingsAktienTabellePart.isin"), "isin");
		this.addColumn(I18N.tr("AktienSettingsAktienTabellePart.wkn"), "wkn");

		// Each part gets its own menu instance, and the caller's listener receives its events.
		final AktienSettingsAktienTabelleContextMenu contextMenu = new AktienSettingsAktienTabelleContextMenu();
		contextMenu.addListener(contextMenuListener);
		this.setContextMenu(contextMenu);
	}

	@Override
	public synchronized void paint(final Composite parent) throws RemoteException {
		// Runs before the reflective lookup, so the field is read only after the superclass has
		// painted.
		super.paint(parent);
		Object tableValue;

		final Composite composit = parent;

		Table tab;
		// Versuche die Table zu nutzen. Eigentlich sollten wir sie nicht brauchen,
		// aber wir haben keine andere Zugriffsmöglichkeit.
		try {
			// Looks up the field declared directly on the superclass; setAccessible lifts the
			// private access check so get can read it.
			final Field tableField = getClass().getSuperclass().getDeclaredField("table");

			tableField.setAccessible(true);
			tableValue = tableField.get(this);
			// If the field holds anything other than a Table, no tooltip is attached and paint
			// still finishes normally.
			if (tableValue instanceof Table) {
				tab = (Table) tableValue;

				Logger.debug("Super, hin können wir noch einen Listener dranhängen");

				final AbstractTooltipListener tooltipListener = new AbstractTooltipListener(composit) {

					@Override
					protected String computeTextFor(final Item item) {
						// Rows whose data is not an AktienListEntry get an empty tooltip text.
						String text = "";
						if (item.getData() instanceof AktienListEntry) {
							final AktienListEntry entry = (AktienListEntry) item.getData();
							text = entry.getName();
						}
						return text;
					}

					@Override
					protected Point getItemLocation(final Item item) {
						// Anchors the tooltip at the top-left corner of the row's first column,
						// converted from table to screen coordinates.
						final Rectangle rect = ((TableItem) item).getBounds(0);
						return tab.toDisplay(rect.x, rect.y);
					}

					@Override
					protected Item retrieveItem(final Event event) {
						// SWT returns null here when the pointer is not over a row.
						return tab.getItem(new Point(event.x, event.y));
					}

					@Override
					protected void selectItem(final Item item) {
						tab.setSelection(new TableItem[] { (TableItem) item });
					}
				};
				// One listener instance is registered for dispose, key, mouse-move and hover
				// events.
				tab.addListener(SWT.Dispose, tooltipListener);
				tab.addListener(SWT.KeyDown, tooltipListener);
				tab.addListener(SWT.MouseMove, tooltipListener);
				tab.addListener(SWT.MouseHover, tooltipListener);
			}
			Logger.debug(tableValue.toString());
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			// Reflection failures are wrapped in RemoteException, the only checked exception paint
			// declares, with the original cause attached.
			throw new RemoteException("Cannot create Tabelpart", e);
		}
	}
}
