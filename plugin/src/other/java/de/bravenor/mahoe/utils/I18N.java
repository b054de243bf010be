/*
 * Translates message keys through a resource bundle for the default locale, falling back to a
 * German bundle and finally to the key itself. Keys missing from the primary bundle are recorded
 * together with the text returned, and storeUntranslated writes that record out in properties
 * format.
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

  private static final String BUNDLE_NAME       = "lang.mahoe"; //$NON-NLS-1$

  private static ResourceBundle    bundle;
  private static ResourceBundle      bundleFallBack;

  private static Properties    unresolved       = new Properties();
  
  
  private static Locale locale;

  

  static {
    locale = Locale.getDefault();

    final Locale localeDe = new Locale("de", "DE");
    // If either lookup throws, the catch switches the locale to German and loads both bundles
    // again.
    try {

      bundle = ResourceBundle
          .getBundle(BUNDLE_NAME, locale);

      bundleFallBack = ResourceBundle.getBundle(BUNDLE_NAME, localeDe);

    }
    catch (final MissingResourceException e) {
      locale = localeDe;
      bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
      bundleFallBack = ResourceBundle.getBundle(BUNDLE_NAME+"_de_DE", locale);

    }

  }

  /**
   * Writes unresolved resource keys to the given output stream.
   * Code is not threadsafe!
   *
   * @throws IOException
   *           if writing to the stream fails.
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
    catch (final MissingResourceException mre) {
      try {
        result = bundleFallBack.getString(key);
      }
      catch (final MissingResourceException e) {
        result = key;
      }
      // A key is recorded even when the fallback supplied it, so the stored list reflects gaps in
      // the primary bundle.
      unresolved.put(key, result);
    }
    return result;
  }

  public static String tr(final String key, final Object... params) {
    // MessageFormat fills placeholders such as {0} from params, so literal apostrophes in
    // translations must be doubled.
    return MessageFormat.format(tr(key), params);
  }

  private I18N() {
	  // hide constructor
  }

}
