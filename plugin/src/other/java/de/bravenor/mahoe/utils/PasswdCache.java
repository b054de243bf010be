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
 * Passwords are keyed per bank and login. The session map holds only Base64 ciphertext from
 * Crypto.encrypt, while the wallet receives the char array itself.
 */
public final class PasswdCache {
  private static final String DELETE_FROM_WALLET_FAILED = "PasswdCache.deletePwFromWalletFailed";
  private static final String KEY_PREFIX = "mahoe_";
  private static Map<String, String> passwdMap        = new HashMap<String, String>();

  private static final String     ASK_PW_CANCELLED      = "PasswdCache.askPwCancelled";
  private static final String     ASK_PW_FAILED         = "PasswdCache.openRequestDialogFailed";

  /**
   * Returns the decrypted password.
   *
   * @param bank
   *          Bank-Identifier.
   * @param login
   *          Login name.
   *
   * @return char[] the decrypted password.
   *
   * @throws OperationCanceledException
   *           If the operation is cancelled.
   */
  public static char[] getPassword(final String bank, final String login) throws OperationCanceledException {
    return PasswdCache.getPassword(bank, login, false);
  }

  /**
   * Returns the decrypted password.
   *
   * @param bank
   *          Identifier of the bank to be used.
   * @param login
   *          Name of the login account.
   * @param alwaysAsk
   *          If true, the password is always queried and neither returned
   *          from the store nor cached.
   *
   * @return char[] returns the decrypted password.
   *
   * @throws OperationCanceledException
   *           If the operation is cancelled.
   */
  public static char[] getPassword(final String bank, final String login,
      final boolean alwaysAsk) throws OperationCanceledException {

    // With alwaysAsk both flags stay false, so the askAlways branch runs and nothing is cached or
    // stored.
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
      passwd = cacheAndStore(bank, login);
    }
    else if (cachePin && !storePin) {
      passwd = cacheOnly(bank, login);
    }
    else if (!cachePin && storePin) {
      passwd = storeOnly(bank, login);
    }
    else {
      passwd = askAlways(bank, login);
    }

    // The caller gets its own copy. Null means a strategy failed and only logged the error.
    return (passwd == null) ? null : Arrays.copyOf(passwd, passwd.length);
  }

  /**
   * Revokes storedPW from `PasswdCache'
   *
   * @param bank
   *          Identifier of the bank.
   * @param login
   *          Name of the login account.
   *
   */
  public static void revoke(final String bank, final String login) {
    final String passwordKey = getPasswordKey(bank, login);
    revoke(passwordKey);
  }

  private static char[] askAlways(final String bank, final String login) {

    // Stays empty if the dialog fails with an ApplicationException.
    char[] passwd = new char[] {};

    final String passwordKey = getPasswordKey(bank, login);
    // Both the session entry and the wallet entry are dropped before asking, so no earlier value
    // survives.
    revoke(passwordKey);

    try {
      Wallet hibiscusWallet = null;
      hibiscusWallet = Settings.getWallet();
      hibiscusWallet.set(passwordKey, null);
    }
    catch (final Exception e1) {
      Logger.warn(I18N.tr(DELETE_FROM_WALLET_FAILED));
    }

    try {
      passwd = askuser(bank, login);
    }
    catch (final OperationCanceledException eo) {
      revoke(passwordKey);
      Logger.warn(I18N.tr(ASK_PW_CANCELLED));
      throw eo;
    }
    catch (final ApplicationException e) {
      Logger.error(
          I18N.tr(ASK_PW_FAILED, e.getMessage()), e);
    }

    return passwd;
  }

  private static char[] askuser(final String bank, final String login) throws ApplicationException {
    try {
      final String pWord = Application.getCallback().askPassword(I18N.tr("PasswdCache.requestPw", login, bank));
      // Any failure of the dialog, including a null answer, is rethrown as ApplicationException.
      return pWord.toCharArray();
    }
    catch (final OperationCanceledException oce) {
      throw oce;
    }
    catch (final Exception e) {
      throw new ApplicationException(e);
    }
  }

  private static char[] cacheAndStore(final String bank, final String login) {
    char[] passwd = null;
    final String passwordKey = getPasswordKey(bank, login);

    try {

      // a password cached in the session takes precedence
      // and is written to the wallet as well
      if (passwdMap.containsKey(passwordKey)) {
        passwd = Crypto.decrypt(passwdMap.get(passwordKey));
      }

      // Reached only when the session had no entry. A wallet value that is null, empty or
      // whitespace only causes a prompt, and the answer is saved to the wallet.
      if (passwd == null) {
        final Wallet hibiscusWallet = Settings.getWallet();

        passwd = (char[]) hibiscusWallet.get(passwordKey);
        if (isBlank(passwd)) {
          passwd = askuser(bank, login);
          hibiscusWallet.set(passwordKey, passwd);
        }
        // cache
        passwdMap.put(passwordKey, Crypto.encrypt(passwd));
      }
      else {
        final Wallet hibiscusWallet = Settings.getWallet();
        hibiscusWallet.set(passwordKey, passwd);
      }
    }
    catch (final OperationCanceledException eo) {
      revoke(passwordKey);
      Logger.warn(I18N.tr(ASK_PW_CANCELLED));
      throw eo;
    }
    catch (final Exception e) {
      Logger.error(
          I18N.tr(ASK_PW_FAILED, e.getMessage()), e);
    }

    return passwd;
  }

  /**
   * Diese Methode versucht zunächst über
   * {@link Crypto#decrypt(String)}
   * ein im Speicher abgelegten (Session) PIN zu lesen. Ist keiner vorhanden,
   * wird der Nutzer ggf.aufgefordert das Passwort einzugeben.
   *
   * @return password
   * @throws OperationCanceledException
   *           wenn der Nutzer die Eingabe abbricht.
   */
  private static char[] cacheOnly(final String bank, final String login) {
    char[] passwd = null;
    final String passwordKey = getPasswordKey(bank, login);


    try {

      final Wallet hibiscusWallet = Settings.getWallet();
      // Cache-only mode removes any wallet copy so the password exists only in the session map. A
      // failure here is logged and not fatal.
      hibiscusWallet.set(passwordKey, null);
    }
    catch (final Exception e1) {
      Logger.warn(I18N.tr(DELETE_FROM_WALLET_FAILED));
    }

    try {


      if (passwdMap.containsKey(passwordKey)) {
        passwd = Crypto.decrypt(passwdMap.get(passwordKey));
      }


      if (passwd == null) {
        passwd = askuser(bank, login);
        // cache
        passwdMap.put(passwordKey, Crypto.encrypt(passwd));
      }
    }
    catch (final OperationCanceledException eo) {
      revoke(passwordKey);
      Logger.warn(I18N.tr(ASK_PW_CANCELLED));
      throw eo;
    }
    catch (final Exception e) {
      Logger.error(
          I18N.tr(ASK_PW_FAILED, e.getMessage()), e);
    }

    return passwd;
  }

  private static String getPasswordKey(final String bankName, final String login) {

    Logger.debug("Bank wallet prefix: "+ MahoeSynchronizeBackend.getWalletPrefixs().get(bankName));
    return KEY_PREFIX + MahoeSynchronizeBackend.getWalletPrefixs().get(bankName)+"_"+login.replace("@", "_");
  }

  /**
   * Checks whether the given characters are null, empty or whitespace only.
   *
   * @param charSequence
   *          the characters to check, may be null
   * @return {@code true} if the characters are null, empty or whitespace
   */
  private static boolean isBlank(final char... charSequence) {
    // Null and empty arrays count as blank.
    boolean isBlank = true;
    if (charSequence != null) {
      for (final char c : charSequence) {
        if (!Character.isWhitespace(c)) {
          isBlank = false;
          break;
        }

      }
    }

    return isBlank;
  }

  private static void revoke(final String passwordKey) {
    try {
      if (passwdMap.containsKey(passwordKey)) {
        passwdMap.remove(passwordKey);
      }

      // Setting null clears the wallet entry. Any failure is logged and swallowed, so revoke never
      // throws.
      final Wallet hibiscusWallet = Settings.getWallet();
      hibiscusWallet.set(passwordKey, null);
    }
    catch (final Exception e) {
      Logger.warn(I18N.tr(DELETE_FROM_WALLET_FAILED));
    }
  }

  private static char[] storeOnly(final String bank, final String login) {
    char[] passwd = new char[] {};
    final String passwordKey = getPasswordKey(bank, login);

    // drop a password cached in the session, only the wallet is used

    if (passwdMap.containsKey(passwordKey)) {
      passwdMap.remove(passwordKey);
    }

    try {
      final Wallet hibiscusWallet = Settings.getWallet();
      // Unlike cacheAndStore, only a null wallet value triggers a prompt. A stored empty or
      // whitespace value is returned as is.
      passwd = (char[]) hibiscusWallet.get(passwordKey);

      if (passwd == null) {
        passwd = askuser(bank, login);
        hibiscusWallet.set(passwordKey, passwd);
      }
    }
    catch (final OperationCanceledException eo) {
      revoke(passwordKey);
      Logger.warn(I18N.tr(ASK_PW_CANCELLED));
      throw eo;
    }
    catch (final Exception e) {
      Logger.error(
          I18N.tr(ASK_PW_FAILED, e.getMessage()), e);
    }
    return passwd;
  }

  private PasswdCache() {
    throw new AssertionError("Instantiating utility class...");
  }

}
