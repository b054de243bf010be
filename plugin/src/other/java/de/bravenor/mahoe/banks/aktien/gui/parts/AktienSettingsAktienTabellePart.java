/*
 * Jameica table of AktienListEntry rows with name, exchange, amount and id columns. A context menu
 * forwards entries chosen for change to the given listener, and hover tooltips show the full name.
 * After super.paint builds the SWT table, paint reads the superclass's field named "table" by
 * reflection and attaches an AbstractTooltipListener to the Table it holds.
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

public class AktienSettingsAktienTabellePart extends TablePart {
    
    public AktienSettingsAktienTabellePart(List<AktienListEntry> list, Action action, AktienTabelleContextMenuListener listener) {
        super(list, action);
        this.setRememberColWidths(true);
        this.setRememberOrder(false);
        this.setRememberState(false);
        // Column keys are bean property names, so nameShort and exchangeShort read the abbreviated
        // getters of AktienListEntry.
        this.addColumn(I18N.tr("AktienSettingsAktienTabellePart.name"), "nameShort");
        this.addColumn(I18N.tr("AktienSettingsAktienTabellePart.exchange"), "exchangeShort");
        this.addColumn(I18N.tr("AktienSettingsAktienTabellePart.amount"), "amount");
        this.addColumn(I18N.tr("AktienSettingsAktienTabellePart.id"), "stockId");
        // The constructor's listener is the only one registered on this menu, so it alone receives
        // entries chosen for change.
        final AktienSettingsAktienTabelleContextMenu con = new AktienSettingsAktienTabelleContextMenu();
        con.addListener(listener);
        this.setContextMenu(con);
    }

    @Override
    public synchronized void paint(Composite parent) throws RemoteException{
        // The table must exist before reflection can read it, so super.paint runs first.
        super.paint(parent);
	AbstractTooltipListener tListener = null;
	//Doofer anderer Weg um auf die Table käme wir ran
        Composite composit = parent;
        try {
		// Reads the field declared by the direct superclass; setAccessible allows reading it even
		// when it is private.
		Field tableField = this.getClass().getSuperclass().getDeclaredField("table");
		tableField.setAccessible(true);
		Object tableObject = tableField.get(this);
		// If the field holds no Table, the table is shown without tooltips.
		if (tableObject instanceof Table) {
			Table tab = (Table) tableObject;
			Logger.debug("Super, hin können wir noch einen Listener dranhängen");
			tListener = new AbstractTooltipListener(tab){
	                     @Override
	                     protected String computeTextFor(final Item item) {
                         // An item whose data is not an AktienListEntry gets an empty tooltip.
                         String text = "";
	                         if (item.getData() instanceof AktienListEntry) {
	                             final AktienListEntry entry = (AktienListEntry)item.getData();
                                     text = entry.getName();
	                         }
	                         return text;
	                 	}

			 	@Override
	                     protected Point getItemLocation(final Item item) {
					// The bounds of column 0 place the tip at the top-left of the row's first
					// cell, converted to screen coordinates because the tip Shell is positioned on
					// the display.
					Rectangle rect = ((TableItem) item).getBounds(0);
					return tab.toDisplay(rect.x, rect.y);
	                     }
				@Override
		        	protected Item retrieveItem(final Event event) {
		        		// Returns null when the pointer is not over a row, and the hover handler
		        		// then shows no tip.
		        		return tab.getItem(new Point(event.x, event.y));
		        	}
				@Override
				protected void selectItem(final Item item) {
		        		// Runs when the tip label is clicked: the row is selected here, and the
		        		// tooltip listener then fires a Selection event on the table, since the
		        		// click landed on the tip and not on the table.
		        		tab.setSelection(new TableItem[] {(TableItem)item});
		        	}
			  };
                      // Hovering shows a tip; key presses, mouse moves and disposal of the table
                      // remove it.
                      tab.addListener(SWT.Dispose, tListener);
                      tab.addListener(SWT.KeyDown, tListener);
                      tab.addListener(SWT.MouseMove, tListener);
                      tab.addListener(SWT.MouseHover, tListener);
		}
		Logger.debug(tableObject.toString());
		
	} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
		// Reflection failures are rethrown as RemoteException, the checked exception paint
		// declares.
		throw new RemoteException("Cannot create Tabelpart", e);
	}
    }

}
