/* Stand-in for Jameica's ContextMenuItem (host program, not served by any registry): an entry of a context menu that runs an action on the selected object. */
package de.willuhn.jameica.gui.parts;

import de.willuhn.jameica.gui.Action;

public class ContextMenuItem {
	private final String text;
	private final Action action;

	public ContextMenuItem(String text, Action action) {
		this.text = text;
		this.action = action;
	}

	public String getText() {
		return text;
	}

	public Action getAction() {
		return action;
	}

	/** Whether the entry can run for the given selected object. */
	public boolean isEnabledFor(Object o) {
		return true;
	}
}
