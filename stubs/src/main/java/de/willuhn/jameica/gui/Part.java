/* Stand-in for Jameica's Part (host program, not served by any registry): a piece of GUI that paints itself into a composite. */
package de.willuhn.jameica.gui;

import java.rmi.RemoteException;

import org.eclipse.swt.widgets.Composite;

public interface Part {
	void paint(Composite parent) throws RemoteException;
}
