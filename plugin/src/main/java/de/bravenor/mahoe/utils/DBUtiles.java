/*
 * Deletes one account-scoped meta property row from the database. Each input check that fails
 * raises a RemoteException with a translated message.
 */
package de.bravenor.mahoe.utils;

import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.server.DBPropertyUtil;

import java.rmi.RemoteException;

public final class DBUtiles {

  
  public static int deleteMeta(final Konto account, final String metaKey) throws RemoteException {
    if (account == null) {
      throw new RemoteException(I18N.tr("DBUtiles.noAccountGiven"));
    }
    if (metaKey == null || metaKey.length() == 0) {
      throw new RemoteException(I18N.tr("DBUtiles.noMetakeyGiven"));
    }
    if (metaKey.indexOf('%') != -1 || metaKey.indexOf('_') != -1) {
      throw new RemoteException(I18N.tr("DBUtiles.noWildcardsAllowed"));
    }
    // The property name is the META prefix followed by ".konto.", the account ID, a dot and the
    // key; for account ID 7 and key x it ends in ".konto.7.x".
    final StringBuilder localPrefix = new StringBuilder(DBPropertyUtil.Prefix.META.value());
    localPrefix.append(".konto.").append(account.getID()).append('.').append(metaKey);
    // The name is bound as a parameter of an exact-match delete, and the method returns whatever
    // executeUpdate reports.
    return Settings.getDBService().executeUpdate("delete from property where name = ?", new String[] {localPrefix.toString()});
  }
  
  private DBUtiles() {
	// hide constructor
  }

}
