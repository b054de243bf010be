/* Stand-in for Jameica's Program action (host program, not served by any registry): opens an address with the
 * desktop's opener (xdg-open), or prints it when there is none. */
package de.willuhn.jameica.gui.internal.action;

import de.willuhn.jameica.gui.Action;
import de.willuhn.util.ApplicationException;

import java.io.File;
import java.io.IOException;

public class Program implements Action {
	@Override
	public void handleAction(Object context) throws ApplicationException {
		final String address = String.valueOf(context);
		for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
			if (new File(dir, "xdg-open").canExecute()) {
				try {
					new ProcessBuilder("xdg-open", address).inheritIO().start();
					return;
				} catch (IOException e) {
					throw new ApplicationException("Adresse nicht zu öffnen: " + address, e);
				}
			}
		}
		System.out.println("Bitte im Browser öffnen: " + address);
	}
}
