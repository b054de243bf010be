/* Stand-in for Jameica's Action (host program, not served by any registry): something a button or menu entry runs. */
package de.willuhn.jameica.gui;

import de.willuhn.util.ApplicationException;

public interface Action {
	void handleAction(Object context) throws ApplicationException;
}
