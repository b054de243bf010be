/*
 * Callback for the stock table's context menu, receiving the entry chosen for change.
 */
package de.bravenor.mahoe.banks.aktien.gui.menu;

import de.bravenor.mahoe.banks.aktien.gui.parts.AktienListEntry;

public interface AktienTabelleContextMenuListener {

    public void notifyStockToUpdateSelected(AktienListEntry entry);
}
