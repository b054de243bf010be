/* Stand-in for Hibiscus's HBCIDBService (host program, not served by any registry): the database of accounts, transactions, statements and messages. */
package de.willuhn.jameica.hbci.rmi;

import de.willuhn.datasource.rmi.DBService;

public interface HBCIDBService extends DBService {
}
