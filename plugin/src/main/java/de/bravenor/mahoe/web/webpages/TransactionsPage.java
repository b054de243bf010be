package de.bravenor.mahoe.web.webpages;

import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.jameica.hbci.rmi.Umsatz;

import java.util.Date;
import java.util.List;

public interface TransactionsPage {

    /**
     * Gets all the transactions
     *
     * @return The transactions.
     */
    List<Umsatz> getTransactions(Date lastSync) throws WebSiteException;
}
