/* Stand-in for Jameica's CheckedContextMenuItem (host program, not served by any registry): a context menu entry that is only enabled when an object is selected. */
package de.willuhn.jameica.gui.parts;

import de.willuhn.jameica.gui.Action;

public class CheckedContextMenuItem extends ContextMenuItem {
	public CheckedContextMenuItem(String text, Action action) {
		super(text, action);
	}

	@Override
	public boolean isEnabledFor(Object o) {
		return o != null;
	}
}
