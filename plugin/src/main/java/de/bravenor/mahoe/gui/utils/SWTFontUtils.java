package de.bravenor.mahoe.gui.utils;

import de.willuhn.jameica.gui.GUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * Hilfsfunktionen fuer SWT-Schriften.
 */
public final class SWTFontUtils {

	// Bekannte Schriften mit fester Zeichenbreite, in der Reihenfolge der Bevorzugung.
	private static final String[] MONOSPACED = {"Monospace", "DejaVu Sans Mono", "Liberation Mono", "Courier New",
			"Consolas", "Menlo", "Courier"};

	private static Font monospaced;

	private SWTFontUtils() {
	}

	/**
	 * Liefert eine Schrift mit fester Zeichenbreite, die das System kennt.
	 * @return die Schrift.
	 * @throws IllegalStateException wenn das System keine solche Schrift kennt.
	 */
	public static synchronized Font getMonospacedFont() {
		if (monospaced == null || monospaced.isDisposed()) {
			FontData[] known = GUI.getDisplay().getFontList(null, true);
			for (String name : MONOSPACED) {
				for (FontData fd : known) {
					if (name.equalsIgnoreCase(fd.getName())) {
						monospaced = new Font(GUI.getDisplay(), fd.getName(), 10, SWT.NORMAL);
						return monospaced;
					}
				}
			}
			throw new IllegalStateException("no monospaced font found");
		}
		return monospaced;
	}
}
