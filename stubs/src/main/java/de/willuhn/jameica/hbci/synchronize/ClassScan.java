/* Stand-in for the class finder of Jameica's plug-in loader (host program, not served by any registry): finds the
   classes of a plug-in (the folder or jar a class of it was loaded from) that implement or extend a type. */
package de.willuhn.jameica.hbci.synchronize;

import de.willuhn.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClassScan {
	private ClassScan() {
	}

	/** The concrete classes beside "anchor" that are assignable to "type", sorted by name. */
	@SuppressWarnings("unchecked")
	public static <T> List<Class<? extends T>> find(final Class<?> anchor, final Class<T> type) {
		List<String> names = new ArrayList<>();
		try {
			File root = new File(anchor.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (root.isDirectory()) {
				Path base = root.toPath();
				try (Stream<Path> files = Files.walk(base)) {
					files.map(p -> base.relativize(p).toString()).filter(n -> n.endsWith(".class")).forEach(names::add);
				}
			} else {
				try (JarFile jar = new JarFile(root)) {
					for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
						String n = e.nextElement().getName();
						if (n.endsWith(".class")) {
							names.add(n);
						}
					}
				}
			}
		} catch (IOException | java.net.URISyntaxException | RuntimeException e) {
			Logger.error("Klassen von " + anchor.getName() + " können nicht gelesen werden", e);
		}
		List<Class<? extends T>> found = new ArrayList<>();
		for (String n : names) {
			String name = n.substring(0, n.length() - 6).replace('/', '.').replace('\\', '.');
			if (name.endsWith("module-info") || name.endsWith("package-info")) {
				continue;
			}
			try {
				Class<?> c = Class.forName(name, false, anchor.getClassLoader());
				if (type.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
					found.add((Class<? extends T>) c);
				}
			} catch (Throwable t) {
				// a class whose libraries are missing cannot be one we look for
			}
		}
		found.sort((a, b) -> a.getName().compareTo(b.getName()));
		return found;
	}
}
