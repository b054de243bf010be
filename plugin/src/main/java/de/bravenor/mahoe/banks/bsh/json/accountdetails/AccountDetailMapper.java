package de.bravenor.mahoe.banks.bsh.json.accountdetails;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.logging.Logger;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates a list of {@link Umsatz} objects from input of banking server's response.
 */
public final class AccountDetailMapper {
    private AccountDetailData data;

    public AccountDetailMapper(AccountDetailData data) {
        this.data = data;
    }

    /**
     * @return the data
     */
    public AccountDetailData getData() {
        return data;
    }

    /**
     * Creates list of Umsatz objects based on transaction data.
     *
     * @return list of created Umsatz objects, empty if there are no entries
     */
    public List<Umsatz> getUmsatzList() {
        // The balance restarts at each year's saldo and is walked backwards. Each entry gets the
        // current value, then its amount is subtracted for the next entry. Example: saldo 1000.00
        // with amounts 50.00 then -20.00 gives 1000.00 and 950.00, leaving 970.00. This treats the
        // year's saldo as the balance after its first listed entry, so entries must come newest
        // first.
        List<Umsatz> umsaetze = new ArrayList<>();

        for (TransactionYear transactionYear : data.getTransactions()) {
            BigDecimal saldo = transactionYear.getSaldo();

            for (TransactionMonth transactionMonth : transactionYear.getMonth()) {
                for (TransactionEntry transactionEntry : transactionMonth.getEntries()) {
                    // The entry is added before the subtraction, so it carries the balance after
                    // its own amount. A null amount leaves the balance unchanged.
                    addEntry(umsaetze, transactionEntry, saldo);

                    // Fixe Saldo
                    if (transactionEntry.getAmount() != null) {
                        saldo = saldo.subtract(transactionEntry.getAmount());
                    }
                }
            }
        }

        return umsaetze;
    }

    /**
     * @param data the data to set
     */
    public void setData(AccountDetailData data) {
        this.data = data;
    }

    /**
     * Creates an Umsatz and adds TransactionEntry data to it.
     *
     * @param umsaetze         list of Umsatz
     * @param transactionEntry entry object of data
     * @param saldo            account balance at this entry
     */
    private void addEntry(List<Umsatz> umsaetze, TransactionEntry transactionEntry, BigDecimal saldo) {
        try {
            HBCIDBService dbService = Settings.getDBService();
            // Create UmsatzObject
            Umsatz umsatz = (Umsatz) dbService.createObject(Umsatz.class, null);

            // Add data
            umsatz.setDatum(transactionEntry.getDate());
            // Booking and value date both take the single date the server sends.
            umsatz.setValuta(transactionEntry.getDate());
            Utils.loadUmsatz(umsatz, transactionEntry.getSubject());

            if (transactionEntry.getAmount() != null) {
                umsatz.setBetrag(transactionEntry.getAmount().doubleValue());
            }
            // Converting BigDecimal to double can lose digits beyond double precision.
            umsatz.setSaldo(saldo.doubleValue());

            umsaetze.add(umsatz);
        } catch (RemoteException re) {
            // A failed entry is only logged and dropped. The caller still subtracts its amount, so
            // later balances are unaffected.
            Logger.error(I18N.tr("AccountDetailMapper.createUmsatzFailed", re.getMessage()), re);
        }
    }
}
