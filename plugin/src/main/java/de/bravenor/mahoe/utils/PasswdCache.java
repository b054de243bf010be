package de.bravenor.mahoe.utils;

import de.bravenor.mahoe.MahoeSynchronizeBackend;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.security.Wallet;
import de.willuhn.jameica.system.Application;
import de.willuhn.jameica.system.OperationCanceledException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Verwaltet die Passwörter.<br>
 * Je nach dem was in der zentralen PIN-Verwaltung eingestellt ist, werden die Passwörter im Wallet,
 * im Cache oder gar nicht gespeichert/gecached.
 * 
 */
@SuppressWarnings({ "PMD.LooseCoupling", "PMD.ShortVariable", "PMD.AvoidDuplicateLiterals" })
public final class PasswdCache
{

  private static final String ASK_PW_CANCELLED = "PasswdCache.askPwCancelled";
  private static final String ASK_PW_FAILED = "PasswdCache.openRequestDialogFailed";
  private static final String DELETE_FROM_WALLET_FAILED = "PasswdCache.deletePwFromWalletFailed";

  private static final String KEY_PREFIX = "mahoe_";

  // Values are Crypto.encrypt output, never plaintext, keyed by getPasswordKey. The map is static
  // and shared by all callers.
  private static Map<String, String> passwdMap = new HashMap<>();

  /**
   * Liefert das angeforderte Passwort zurück.
   * 
   * @param bank
   *          {@link String} Der Bankname.
   * @param login
   *          {@link String} Der Username.
   * @return Das Passwort als char[].
   * @throws OperationCanceledException
   *           Der Nutzer hat die Passwort-Eingabe abgebrochen.
   */
  public static char[] getPassword(final String bank, final String login) throws OperationCanceledException {
    return getPassword(bank, login, false);
  }

  /**
   * Liefert das angeforderte Passwort zurück.
   * 
   * @param bank
   *          {@link String} Der Bankname.
   * @param login
   *          {@link String} Der Username.
   * @param alwaysAsk
   *          {@link boolean} Passwort wird immer angefragt, unabhängig von den Einstellungen.
   *          Es wird auch nicht verschlüsselt in Kontextobjekt abgespeichert.
   * @return Das Passwort als char[].
   * @throws OperationCanceledException
   *           Der Nutzer hat die Passwort-Eingabe abgebrochen.
   */
  public static char[] getPassword(final String bank, final String login, final boolean alwaysAsk)
      throws OperationCanceledException {
    // With alwaysAsk both flags stay false, so askAlways runs and drops any cached or stored copy.
    Boolean cachePin = false;
    Boolean storePin = false;

    if (!alwaysAsk) {
      cachePin = Settings.getCachePin();
      Logger.info(I18N.tr("PasswdCache.savePinInSession", cachePin.toString()));
      storePin = Settings.getStorePin();
      Logger.info(I18N.tr("PasswdCache.savePinPermanent", storePin.toString()));
    }

    char[] passwd = null;

    if (cachePin && storePin) {
      // PIN Wallet und im Cache
      passwd = cacheAndStore(bank, login);
    } else if (cachePin) {
      // PIN nur im Cache
      passwd = cacheOnly(bank, login);
    } else if (storePin) {
      // PIN nur im Wallet
      passwd = storeOnly(bank, login);
    } else {
      // Kein Speichern, immer anfragen
      passwd = askAlways(bank, login);
    }

    // Kopie des Originals rausgeben
    return passwd == null ? null : Arrays.copyOf(passwd, passwd.length);

  }

  /**
   * Hebt die Passwortspeicherung fuer die uebergebenen Kriterien auf. Der Cache wird geleert und das
   * Passwort im Wallet geloescht.
   * 
   * @param bank
   *          {@link String} Der Bankname.
   * @param login
   *          {@link String} Der Username.
   */
  public static void revoke(final String bank, final String login) {
    // calculating the passwordkey
    final String passwordKey = getPasswordKey(bank, login);

    // deleting the password
    revoke(passwordKey);
  }

  /**
   * Passwort wird immer abgefragt.
   * 
   * @param bank
   *          {@link String} Der Bankname.
   * @param login
   *          Der Username.
   * @return Das Passwort.
   */
  private static char[] askAlways(final String bank, final String login) {
    // Stays empty if the prompt fails with ApplicationException, which is only logged.
    char[] passwd = new char[0];
    final String passwordKey = getPasswordKey(bank, login);
    // Drops the cache and wallet entries before asking, so a password kept under an earlier
    // setting does not linger.
    revoke(passwordKey);
    try {
      Wallet hibiscusWallet = null;
      hibiscusWallet = Settings.getWallet();
      hibiscusWallet.set(passwordKey, null);
    } catch (Exception e)
    {
      // im Fehlerfall nur loggen
      Logger.warn(I18N.tr(DELETE_FROM_WALLET_FAILED));
    }
    try
    {
      passwd = askuser(bank, login);

    } catch (OperationCanceledException eo)
    {
      revoke(passwordKey);
      // bei Cancel hier nur loggen, wird dann vom Aufrufer behandelt
      Logger.warn(I18N.tr(ASK_PW_CANCELLED));
      throw eo;
    } catch (ApplicationException e)
    {
      // im Fehlerfall nur loggen, wird dann vom Aufrufer behandelt
      Logger.error(I18N.tr(ASK_PW_FAILED, e.getMessage()), e);
    }

    return passwd;
  }

  private static char[] askuser(final String bank, final String login) throws ApplicationException {

    try
    {
      final String pWord = Application.getCallback().askPassword(I18N.tr("PasswdCache.requestPw", login, bank));
      return pWord.toCharArray();
    } catch (OperationCanceledException e)
    {
      throw e;
    } catch (Exception e)
    {
      throw new ApplicationException(e);
    }

  }

  /**
   * Passwort wird im Wallet gespeichert und nachgeschlagen bzw. im Wallet gelöscht.
   * 
   * @param bank
   *          {@link String} Der Bankname.
   * @param login
   *          {@link String} Der Username.
   * @return Das Passwort.
   * @throws OperationCanceledException
   */
  private static char[] cacheAndStore(final String bank, final String login) {

    char[] passwd = null;

    final String passwordKey = getPasswordKey(bank, login);
    try
    {

      // passwd feststellen
      if (passwdMap.containsKey(passwordKey)) {
        // If the cached value fails to decrypt, the generic catch below logs it and null is
        // returned.
        passwd = Crypto.decrypt(passwdMap.get(passwordKey));
      }

      if (passwd == null) {
        // versuchen passwd aus wallet zu lesen

        final Wallet hibiscusWallet = Settings.getWallet();
        passwd = (char[]) hibiscusWallet.get(passwordKey);

        // A missing, empty or whitespace-only wallet value leads to a prompt.
        if (isBlank(passwd)) {
          // es konnte kein passwort gelesen werden, also User Fragen
          passwd = askuser(bank, login);

          // passwd im wallet speichern
          hibiscusWallet.set(passwordKey, passwd);
        }

        // passwd im cache speichern
        passwdMap.put(passwordKey, Crypto.encrypt(passwd));

      } else {
        // passwd aus Cache ins Wallet schreiben
        final Wallet hibiscusWallet = Settings.getWallet();
        // On a cache hit the password is written to the wallet, so the wallet also holds it after
        // storing was switched on.
        hibiscusWallet.set(passwordKey, passwd);
      }

    } catch (OperationCanceledException eo)
    {
      // On cancel both the cache and wallet entries are removed, and the exception is passed on to
      // the caller.
      revoke(passwordKey);
      // bei Cancel hier nur loggen, wird dann vom Aufrufer behandelt
      Logger.warn(I18N.tr(ASK_PW_CANCELLED));
      throw eo;
    } catch (Exception e)
    {
      Logger.error(I18N.tr(ASK_PW_FAILED, e.getMessage()), e);
    }

    return passwd;
  }

  /**
   * Passwort wird nur gecached.
   * 
   * @param bank
   *          {@link String} Der Bankname.
   * @param login
   *          {@link String} Der Username.
   * @return das Passwort als char[].
   * @throws OperationCanceledException
   */
  private static char[] cacheOnly(final String bank, final String login) {
    char[] passwd = null;
    final String passwordKey = getPasswordKey(bank, login);
    // nicht im W lesen, nur im Cache
    try
    {
      final Wallet hibiscusWallet = Settings.getWallet();
      // In cache-only mode any wallet copy is removed, so the password is only kept in memory.
      hibiscusWallet.set(passwordKey, null);
    } catch (Exception e)
    {
      // im Fehlerfall nur loggen
      Logger.warn(I18N.tr(DELETE_FROM_WALLET_FAILED));
    }

    try
    {
      if (passwdMap.containsKey(passwordKey)) {
        passwd = Crypto.decrypt(passwdMap.get(passwordKey));
        Logger.info(I18N.tr("PasswdCache.pwFromCache"));
      }
      if (passwd == null) {
        passwd = askuser(bank, login);
        passwdMap.put(passwordKey, Crypto.encrypt(passwd));
      }
    } catch (OperationCanceledException eo)
    {
      revoke(passwordKey);
      // bei Cancel hier nur loggen, wird dann vom Aufrufer behandelt
      Logger.warn(I18N.tr(ASK_PW_CANCELLED));
      throw eo;
    } catch (Exception e)
    {
      Logger.error(I18N.tr(ASK_PW_FAILED, e.getMessage()), e);
    }

    return passwd;

  }

  private static String getPasswordKey(final String bank, final String login) {
    Logger.debug("Bank wallet prefix: " + MahoeSynchronizeBackend.getWalletPrefixs().get(bank));
    return KEY_PREFIX + MahoeSynchronizeBackend.getWalletPrefixs().get(bank) + "_" + login.replace("@", "_");
  }

  /**
   * Prüft, ob die Zeichenfolge null, leer oder nur aus Whitespace besteht.
   *
   * @param charSequence
   *          the char sequence to check, may be null
   * @return {@code true} if the given char sequence is null or empty or whitespace; {@code false} othervise.
   */
  private static boolean isBlank(final char... charSequence) {
    boolean isBlank = true;
    if (charSequence != null) {
      // Returns at the first non-whitespace char; null or an empty array counts as blank.
      for (char c : charSequence) {
        if (!Character.isWhitespace(c)) {
          isBlank = false;
          return isBlank;
        }
      }
    }
    return isBlank;
  }

  /**
   * Löscht ein Passwort.
   * 
   * @param passwordKey
   */
  private static void revoke(final String passwordKey) {
    try
    {
      if (passwdMap.containsKey(passwordKey)) {
        passwdMap.remove(passwordKey);
      }
      final Wallet hibiscusWallet = Settings.getWallet();
      hibiscusWallet.set(passwordKey, null);
    } catch (Exception e)
    {
      // im Fehlerfall nur loggen
      Logger.warn(I18N.tr(DELETE_FROM_WALLET_FAILED));
    }

  }

  /**
   * Passwort wird nur im Wallet gespeichert.
   * 
   * @param bank
   *          {@link String} Der Bankname.
   * @param login
   *          Der Username.
   * @return Das Passwort.
   * @throws OperationCanceledException
   */
  private static char[] storeOnly(final String bank, final String login) {
    char[] passwd = new char[0];
    final String passwordKey = getPasswordKey(bank, login);
    // erst mal Cache löschen
    if (passwdMap.containsKey(passwordKey)) {
      passwdMap.remove(passwordKey);
    }

    try {
      final Wallet hibiscusWallet = Settings.getWallet();

      passwd = (char[]) hibiscusWallet.get(passwordKey);
      // Unlike cacheAndStore, only null leads to a prompt; an empty stored value is returned as
      // is.
      if (passwd == null) {
        // User Fragen
        passwd = askuser(bank, login);

        // passwd im Wallet speichern
        hibiscusWallet.set(passwordKey, passwd);
      }
    } catch (OperationCanceledException eo)
    {
      // bei Cancel hier nur loggen, wird dann vom Aufrufer behandelt
      revoke(passwordKey);
      Logger.warn(I18N.tr(ASK_PW_CANCELLED));
      throw eo;
    } catch (Exception e)
    {
      Logger.error(I18N.tr(ASK_PW_FAILED, e.getMessage()), e);
    }

    return passwd;
  }

  /**
   * Verhindern der Instantierung.
   */
  private PasswdCache()
  {
    throw new AssertionError("Instantiating utility class...");
  }

}
