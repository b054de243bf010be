/*
 * Context menu for the stock table with one checked "_change" item. When that item fires on an
 * AktienListEntry with a non-empty stock id, every registered AktienTabelleContextMenuListener
 * receives that entry. Listeners live in a CopyOnWriteArraySet, so adding the same listener twice
 * notifies it only once, and adding or removing a listener during notification does not disturb
 * the loop in progress.
 */
package de.bravenor.mahoe.banks.aktien.gui.menu;

import de.bravenor.mahoe.banks.aktien.gui.parts.AktienListEntry;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.Action;
import de.willuhn.jameica.gui.parts.CheckedContextMenuItem;
import de.willuhn.jameica.gui.parts.ContextMenu;
import de.willuhn.util.ApplicationException;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang.StringUtils;

public class AktienSettingsAktienTabelleContextMenu extends ContextMenu {

    /**
     * Collection of listeners which have to be notified if a stock entry is
     * chosen to be changed.
     */
    private transient final Set<AktienTabelleContextMenuListener> listeners
            = new CopyOnWriteArraySet<AktienTabelleContextMenuListener>();

    /**
     * Constructs the context menu for the stock table.
     */
    public AktienSettingsAktienTabelleContextMenu() {
        super();
        this.addItem(new CheckedContextMenuItem(I18N.tr("_change"), new Action()
        {
            @Override
            public void handleAction(Object context) throws ApplicationException
            {
                // Any other context, including null, is ignored, because instanceof is false for
                // null.
                if (context instanceof AktienListEntry) {
                    AktienListEntry entry = ((AktienListEntry) context);
                    // isNotEmpty rejects both null and "" ids, so entries without a stock id never
                    // reach listeners.
                    if (StringUtils.isNotEmpty(entry.getStockId())){
                        // The qualified this names the outer menu, since a plain this inside the
                        // anonymous Action would be the Action itself.
                        AktienSettingsAktienTabelleContextMenu.this.notifyListeners(entry);
                    }
                }
            }
        }));
    }

    public final void addListener(final AktienTabelleContextMenuListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(final AktienTabelleContextMenuListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(AktienListEntry entry) {
        for (final AktienTabelleContextMenuListener listener : listeners) {
            listener.notifyStockToUpdateSelected(entry);
        }
    }
}
