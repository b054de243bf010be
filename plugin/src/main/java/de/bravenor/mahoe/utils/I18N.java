/*
 * Looks up display texts in the "lang.mahoe" resource bundle for the default locale, then in the
 * German bundle, and finally falls back to the key itself. Any key missing from the first bundle
 * is recorded with the text used, in shared static state, so storeUntranslated can later write
 * those keys out as properties.
 */
package de.bravenor.mahoe.utils;

import de.willuhn.logging.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public final class I18N {
	private final static String BUNDLE_NAME = "lang.mahoe";

	private static ResourceBundle bundle;
	private static ResourceBundle bundleFallBack;
	private static Properties unresolved = new Properties();
	private static Locale locale = Locale.getDefault();
	static {
		final Locale localeDe = new Locale("de", "DE");
		try {
			bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
			bundleFallBack = ResourceBundle.getBundle(BUNDLE_NAME, localeDe);
		}
		catch (MissingResourceException e) {
			// If either bundle cannot load for the default locale, German becomes the locale and
			// loading is retried; a second failure escapes the static initializer and the class
			// cannot be used.
			locale = localeDe;
			bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
			bundleFallBack = ResourceBundle.getBundle(BUNDLE_NAME, localeDe);
			ResourceBundle.getBundle(BUNDLE_NAME + "_de_DE", locale);
		}
	}

    private I18N() {
    }

	/**
	 * Trage die nicht übersetzten Texte in den übergebenen OutputStream ein.
	 * 
	 * @param oStream
	 *            Der OutputStream
	 * @throws IOException
	 *             Fehler beim Schreiben in den OutputStream.
	 */
	public static void storeUntranslated(final OutputStream oStream) throws IOException {
		Logger.info(tr("I18N.storeMissingTranslations"));
		unresolved.store(oStream, "unresolved strings for locale " + locale.toString());
	}

	public static String tr(final String key) {
		String result;
		try {
			result = bundle.getString(key);
		}
		catch (MissingResourceException e) {
			try {
				result = bundleFallBack.getString(key);
			}
			catch (MissingResourceException e1) {
				// With no text in either bundle, the key itself is shown to the user.
				result = key;
			}
			unresolved.put(key, result);
		}
		return result;
	}

	public static String tr(final String key, final Object... replacements) {
		// The looked-up text is a MessageFormat pattern, so a text "{0} saved" with argument 3
		// yields "3 saved".
		return MessageFormat.format(tr(key), replacements);
	}
}
