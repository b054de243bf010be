/* Stand-in for Jameica's SWTUtil (host program, not served by any registry): loads images from the class path (folder
 * img/ first); a missing image becomes a blank placeholder. */
package de.willuhn.jameica.gui.util;

import de.willuhn.jameica.gui.GUI;
import de.willuhn.logging.Logger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class SWTUtil {
	private static final Map<String, Image> CACHE = new HashMap<>();

	public static synchronized Image getImage(String name) {
		Image img = CACHE.get(name);
		if (img != null && !img.isDisposed()) return img;
		final ClassLoader cl = SWTUtil.class.getClassLoader();
		for (String path : new String[] { "img/" + name, name }) {
			try (InputStream in = cl.getResourceAsStream(path)) {
				if (in != null) {
					img = new Image(GUI.getDisplay(), in);
					break;
				}
			} catch (Exception e) {
				Logger.warn("Bild nicht lesbar: " + path);
			}
		}
		if (img == null) img = new Image(GUI.getDisplay(), 16, 16);
		CACHE.put(name, img);
		return img;
	}
}
