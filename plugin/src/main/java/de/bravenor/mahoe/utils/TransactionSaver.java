package de.bravenor.mahoe.utils;

import de.bravenor.mahoe.pdfextractor.PdfBuchung;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.messaging.ImportMessage;
import de.willuhn.jameica.hbci.messaging.SaldoMessage;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helper class to save the transactions into Jameica database.
 */
public final class TransactionSaver
{
	/** Metakey to store the flag a transaction to be deleted. */
    private static final String DELETABLE = "PreBookToDelete";
    /** Value if the transaction should be deleted. */
    private static final String DELETABLE_TRUE = "true";

    /**
     * Prepare the the transactions readed from the pdf file.
     * 
     * @param pdfTransactions
     *            The transactions from the pdf document.
     * @return List of prepared transactions.
     * @throws RemoteException
     *             Thrown if there is an error with Jameica.
     */
    public static List<Umsatz> getTransactions(List<PdfBuchung> pdfTransactions) throws RemoteException
    {
        HBCIDBService dbService = Settings.getDBService();
        List<Umsatz> transactions = new ArrayList<>();
        StringBuilder foreignInfo = new StringBuilder();
        for (final PdfBuchung pdfTransaction : pdfTransactions)
        {
            // Objects are created but neither stored nor given an account here; saveBooked() does
            // both.
            final Umsatz transaction = (Umsatz) dbService.createObject(Umsatz.class, null);
            // Datum comes from the purchase date and Valuta from the booking date.
            transaction.setDatum(pdfTransaction.getKaufDatum());
            transaction.setValuta(pdfTransaction.getBuchungsDatum());
            // BigDecimal amounts are turned into double because Umsatz holds doubles, so decimal
            // exactness is lost from here on.
            transaction.setBetrag(pdfTransaction.getBetrag().doubleValue());
            Utils.loadUmsatz(transaction, pdfTransaction.getZweck());

            // In den Kommentar die Fremdwährung, so sie denn eine ist,
            // eintragen
            if (pdfTransaction.getFremdWaehrungsBetrag() != null)
            {
                // The buffer is shared across iterations and cleared for each foreign currency
                // transaction; other transactions get no comment.
                foreignInfo.setLength(0);
                foreignInfo.append(I18N.tr("TransactionSaver.amount")).append(pdfTransaction.getFremdWaehrungsBetrag())
                        .append(' ').append(pdfTransaction.getFremdWaehrung()).append('\n')
                        .append(I18N.tr("TransactionSaver.exchangeRate")).append(pdfTransaction.getKurs());
                transaction.setKommentar(foreignInfo.toString());
            }
            // The running balance is stored per transaction; isDoubleEntry() compares it to tell
            // same-day bookings apart.
            transaction.setSaldo(pdfTransaction.getSaldo().doubleValue());
            transactions.add(transaction);
        }

        return transactions;
    }

    /**
     * Speichere die übergebenen Umsätze in der Transaktionsliste nach dem
     * Datum, an dem sie eingelesen sind sortiert in der Jameica Datenbank.
     * 
     * @param account
     *            Das Konto
     * @param booked
     *            Die Liste der Umsätze, die in der Datenbank gespeichert
     *            werden sollen.
     * @return Die Anzahl der gespeicherten Umsätze.
     */
    public static int saveBooked(final Konto account, List<Umsatz> booked)
    {
        return saveBooked(account, booked, true);
    }

    /**
     * Speichere die übergebenen Umsätze in der Transaktionsliste in der
     * Jameica Datenbank. Sortiere Umsätze nach dem Datum, an dem sie
     * eingelesen sind, wenn sort = true.
     * 
     * @param account
     *            Das Konto
     * @param booked
     *            Die Liste der Umsätze, die in der Datenbank gespeichert
     *            werden sollen.
     * @param sort
     *            Sortiere nach dem Datum wenn = true.
     * @return Die Anzahl der gespeicherten Umsätze.
     */
    public static int saveBooked(final Konto account, List<Umsatz> booked, boolean sort)
    {
        int savedTransactions = 0;

        if (sort)
        {
            // Sorts the caller's list in place.
            orderTransactions(booked);
        }

        for (final Umsatz umsatz : booked)
        {
            try
            {
                // The account is set before the duplicate check, so even a skipped duplicate has
                // its account changed.
                umsatz.setKonto(account);

                // doppelte Buchung?
                if (isDoubleEntry(account, umsatz))
                {
                    // Duplicates are neither stored nor counted.
                    Logger.info(I18N.tr("TransactionSaver.transactionExists"));
                }
                else
                {
                    Logger.debug(I18N.tr("TransactionSaver.saveTransactionLogDebug", umsatz.getDatum().toString(),
                            Double.toString(umsatz.getBetrag()), Double.toString(umsatz.getSaldo())));
                    umsatz.store();
                    savedTransactions++;
                    /*
                     * Hier sende eine Message an die Message-Engine, die dafür
                     * sorgt, dass der Import-Hook die Umsätze direkt ausführen
                     * kann.
                     */
                    Application.getMessagingFactory().sendMessage(new ImportMessage(umsatz));
                }
            }
            catch (RemoteException | ApplicationException e)
            {
                // A failing transaction is logged and not counted; the loop goes on with the next
                // one.
                Logger.error(I18N.tr("TransactionSaver.addTransactionFailed") + e.getMessage());
            }
        }
        return savedTransactions;
    }

    /**
     * Speichere die übergebenen Umsätze in der Transaktionsliste in der
     * Jameica Datenbank. Sortiere Umsätze nach dem Datum, an dem sie
     * eingelesen sind.<br>
     * Entferne doppelte und nicht gebuche Umsätze.
     * 
     * @param account
     *            Das Konto
     * @param preBooked
     *            Die Liste der Umsätze, die in der Datenbank gespeichert
     *            werden sollen.
     * @return Die Anzahl der gespeicherten Umsätze.
     */
    public static int savePreBooked(final Konto account, List<Umsatz> preBooked)
    {
        return savePreBooked(account, preBooked, true);
    }

    /**
     * Speichere die übergebenen Umsätze in der Transaktionsliste in der
     * Jameica Datenbank. Sortiere Umsätze nach dem Datum, an dem sie
     * eingelesen sind, wenn sort = true.<br>
     * Entferne doppelte und nicht gebuche Umsätze.
     * 
     * @param account
     *            Das Konto
     * @param preBooked
     *            Die Liste der Umsätze, die in der Datenbank gespeichert
     *            werden sollen.
     * @param sort
     *            Sortiere nach dem Datum wenn = true.
     * @return Die Anzahl der gespeicherten Umsätze.
     */
    public static int savePreBooked(final Konto account, List<Umsatz> preBooked, boolean sort)
    {
        // Order is required. Marking flags all flag-2 transactions, saving clears the mark on each
        // one found again, and removal deletes those still marked. Saving before marking would
        // delete the re-found transactions too.
        markPreBooked(account);
        int savedTransactions = saveBooked(account, preBooked, sort);
        removeNotBooked(account);
        return savedTransactions;
    }

    /**
     * Setze den übergebenen Saldo nach dem Einlesen aller Transaktionen.
     * 
     * @param konto
     *            Das Jameica-Konto.
     * @param saldo
     *            Der Saldo, wie er nach dem Import aller Umsätze ist.
     * @throws ApplicationException
     *             Der Betrag konnte nicht in Jameica gespeichert werden.
     */
    public static void saveSaldo(final Konto konto, final BigDecimal saldo)
            throws ApplicationException
    {
        // Converted to double, so decimal exactness is lost.
        saveSaldo(konto, saldo.doubleValue());
    }

    /**
     * Setze den übergebenen Saldo nach dem Einlesen aller Transaktionen.
     * 
     * @param konto
     *            Das Jameica-Konto.
     * @param saldo
     *            Der Saldo, wie er nach dem Import aller Umsätze ist.
     * @throws ApplicationException
     *             Der Betrag konnte nicht in Jameica gespeichert werden.
     */
    public static void saveSaldo(final Konto konto, final Double saldo)
            throws ApplicationException
    {
        try
        {
            konto.setSaldo(saldo);
            konto.store();
        }
        catch (final RemoteException e)
        {
            Logger.error(I18N.tr("TransactionSaver.setSaldoFailed"), e);
            throw new ApplicationException(I18N.tr("TransactionSaver.setSaldoFailed"), e);
        }

        // Sent only when store() succeeded; a RemoteException leaves without the message.
        Application.getMessagingFactory().sendMessage(new SaldoMessage(konto));
    }

    /**
     * Setze den verfügbaren Betrag nach dem Einlesen aller Transaktionen.
     * 
     * @param konto
     *            Das Jameica-Konto.
     * @param available
     *            Der Betrag, der aktuell für Transaktionen zur Verfügung
     *            steht.
     * @throws ApplicationException
     *             Der Betrag konnte nicht in Jameica gespeichert werden.
     */
    public static void saveSaldoAvailable(final Konto konto, final BigDecimal available)
            throws ApplicationException
    {
        try
        {
            // Unlike saveSaldo(), no SaldoMessage is sent after storing.
            konto.setSaldoAvailable(available.doubleValue());
            konto.store();
        }
        catch (final RemoteException e)
        {
            Logger.error(I18N.tr("TransactionSaver.setSaldoAvailableFailed"), e);
            throw new ApplicationException(I18N.tr("TransactionSaver.setSaldoAvailableFailed"), e);
        }
    }

    /**
     * Ckecke die übergebene Transaktion, ob diese bereits in der Datenbank
     * gespeichert ist. Prüfe, ob bereits eine Buchung für den betreffenden
     * Tag gespeichert wurden und dort dann, ob diese Buchung identisch mit
     * der übergebenen ist.<br>
     * Wenn eine Buchung gefunden wird, entferne das Lösch-Kennzeichen,
     * damit diese Buchung nicht gelöscht wird.
     * 
     * @param account
     *            Das Konto
     * @param transaction
     *            Die Umsatz, der überprüft werden soll.
     * @return true, wenn der Umsatz genau dieser Umsatz bereits gebucht ist,
     *         andersfalls false.
     */
    private static boolean isDoubleEntry(final Konto account, final Umsatz transaction)
    {
        boolean equal = false;

        // Die Buchungen aus der Datenbank abrufen, die für diesen Tag
        // gespeichert sind und die Buchungen, die von der PDF-Datei eingelesen
        // sind. Dann schauen, ob diese Buchungen schon in der Datenbank, also
        // in Jameica gespeichert wurden.
        try
        {
            Date umsatzDate = transaction.getDatum();
            // Start and end are the same date, so only transactions of that day are compared.
            DBIterator<?> umsaetze = account.getUmsaetze(umsatzDate, umsatzDate);
            Logger.debug("DoubleTest -Umsaetze: " + umsaetze.size());
            while (umsaetze.hasNext())
            {
                final Umsatz umsatzKonto = (Umsatz) umsaetze.next();
                // A match needs equals() and an exactly equal double balance. Two same-day
                // bookings with the same amount therefore count as different when their balances
                // differ.
                if (umsatzKonto.equals(transaction) && umsatzKonto.getSaldo() == transaction.getSaldo())
                {
                    equal = true;
                    // Umsatz bereits gebucht, entferne Löschkennzeichen
                    if (DELETABLE_TRUE.equals(umsatzKonto.getMeta(DELETABLE, "")))
                    {
                        umsatzKonto.setMeta(DELETABLE, "");
                    }
                    break;
                }
            }
        }
        catch (final RemoteException e)
        {
            // On error the transaction is reported as new and will be stored.
            Logger.warn(I18N.tr("TransactionSaver.isDoubleCheckFailed") + e.getMessage());
        }

        return equal;
    }

    /**
     * Markiere die zu löschenden Umsätze.<br/>
     * Alle Umsätze des Kontos mit dem Flag 2 erhalten den Metakey
     * "PreBookToDelete" mit dem Wert "true" als Löschkennzeichen. Bei
     * "doppelten" Umsätzen wird das Löschkennzeichen wieder entfernt, diese
     * Umsätze sind bereits in der Datenbank vorhanden.
     * 
     * @param account
     *            Das betreffende Konto, für das Umsätze gelöscht werden
     *            sollen.
     */
    private static void markPreBooked(final Konto account)
    {
        try
        {
            final DBIterator<?> umsaetze = account.getUmsaetze();
            Logger.info(I18N.tr("TransactionSaver.markPreBooked"));
            while (umsaetze.hasNext())
            {
                Umsatz umsatz = (Umsatz) umsaetze.next();
                // If the transaction has flag 2 -> mark to delete
                if (umsatz.getFlags() == Umsatz.FLAG_NOTBOOKED)
                {
                    // Only flag value 2 is marked; transactions with other flags are never deleted
                    // by removeNotBooked().
                    umsatz.setMeta(DELETABLE, DELETABLE_TRUE);
                }
            }
        }
        catch (final RemoteException e)
        {
            Logger.error(I18N.tr("TransactionSaver.markPreBookedFailed"), e);
        }
    }

    /**
     * Sortiere die Umsätze.<br/>
     * Sortiere die Umsätze in der Liste nach dem Datum
     * 
     * @param booked
     *            Liste mit den einzelnen Umsätzen.
     * @return The sorted transactions list.
     */
    private static List<Umsatz> orderTransactions(List<Umsatz> booked)
    {
        booked.sort((umsatz1, umsatz2) ->
                    {
                        int compare = 0;
                        try
                        {
                            // Pairs where either date is null, or a date can't be read, compare as
                            // equal.
                            if (umsatz1.getDatum() != null && umsatz2.getDatum() != null)
                            {
                                // beide Umsätze nach dem Datum sortieren
                                compare = umsatz1.getDatum().compareTo(umsatz2.getDatum());
                            }
                        }
                        catch (RemoteException e)
                        {
                            Logger.error(I18N.tr("TransactionSaver.compareTransactionReadDateFailed"), e);
                        }
                        return compare;
                    });
        // Returns the same list that was sorted in place.
        return booked;
    }

    /**
     * Löscht alle Umsätze mit dem Flag 2, bei denen das Kennzeichen
     * "PreBookToDelete" mit dem Wert "true" gesetzt ist.<br/>
     * 
     * @param account
     *            Das betreffende Konto, für das Umsätze gelöscht werden sollen.
     */
    private static void removeNotBooked(final Konto account)
    {
        try
        {
            final DBIterator<?> umsaetze = account.getUmsaetze();
            Logger.info(I18N.tr("TransactionSaver.deletePreBooked"));
            while (umsaetze.hasNext())
            {
                Umsatz umsatz = (Umsatz) umsaetze.next();
                // Deletion requires both flag 2 and a mark that was still left after saving.
                if (umsatz.getFlags() == Umsatz.FLAG_NOTBOOKED && DELETABLE_TRUE.equals(umsatz.getMeta(DELETABLE, "")))
                {
                    umsatz.delete();
                }
            }
        }
        catch (final RemoteException | ApplicationException e)
        {
            // An exception ends the loop, so the remaining marked transactions stay in the
            // database.
            Logger.error(I18N.tr("TransactionSaver.deletePreBookedFailed"), e);
        }
    }

    private TransactionSaver()
    {
    }

}
