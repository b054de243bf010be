package de.bravenor.mahoe.banks.santander.clearing;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Transfer;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.rmi.RemoteException;
import java.util.Date;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;

/**
 * Diese Klasse repräsentiert einen Ausgleichsbuchungsdatensatz und modelliert
 * das Verhalten.
 * 
 */
public class ClearingEntry
{
	private final BigDecimal betrag;
	private final Date datum;
	private final String kartenNummer;
	private final String inhaber;
	private final String iban;
	private final String bic;
	private Konto konto;

	/**
	 * Es erzeugt eine neue Instanz von <code>ClearingEntry</code>
	 * 
	 * @param kartenNumber Gesamte Kartennummer
	 * @param inhaber Inhaber der Zahlungs
	 * @param iban IBAN des Kontoinhabers
	 * @param bic BICN des Kontoinhabers
	 * @param betrag Betrag der Abrechnung
	 * @param datum Datum der Abrechnung
	 * @throws NullArgumentException
	 */
	public ClearingEntry(final String kartenNumber, final String inhaber, final String iban,
			final String bic, final Date datum, final BigDecimal betrag) throws NullArgumentException
	{
		this.kartenNummer = kartenNumber;
		this.inhaber = inhaber;
		this.iban = iban;
		this.bic = bic;
		// Rounded to two places half-up so equalTransfer can compare it with compareTo against
		// transfer amounts rounded the same way; for example -12.345 becomes -12.35. A null amount
		// passes through so that checkParameter reports it.
		this.betrag = betrag != null ? betrag.setScale(2, RoundingMode.HALF_UP) : null;
		this.datum = datum;
		// Runs last because it reads the fields set above. Every argument except datum must be
		// non-null.
		checkParameter();
	}

	/**
	 * Es wird ueberprueft, ob ein Ausgleichbuchungsdatensatz mit denselben
	 * Daten bereits existiert
	 * 
	 * @return true, wenn der Datensatz existiert oder die Suche fehlschlug
	 */
	public boolean exists()
	{
		// Once true it stays true. Each loop checks it, so the search ends at the first match.
		boolean exists = false;
		try
		{
			// Im ersten Schritt wird nach existierenden Umsaetzen gesucht.
			HBCIDBService dbService = Settings.getDBService();

			DBIterator<Konto> accounts = dbService.createList(Konto.class);

			// Without a clearing account set, every account is searched, including the clearing
			// account itself.
			if (konto != null)
			{
				String ktoID = konto.getID();
				// Nur andere Konten nach existierenden Umsaetzen filtern. Sonst
				// wird das eigene Ausgleichskonto ausgewaehlt.
				accounts.addFilter("(id <> " + ktoID + ")");
			}
			Logger.info("Search in accounts");
			while (accounts.hasNext() && !exists)
			{
				Konto account = accounts.next();
				Logger.debug(String.format("Search in account: %s", account.getName()));
				// Only the transactions of the last 35 days of each account are compared.
				DBIterator<Umsatz> transactions = account.getUmsaetze(35);
				while (transactions.hasNext())
				{
					Umsatz umsatz = transactions.next();
					if (equalTransfer(umsatz))
					{
						exists = true;
						// Leaves only the transaction loop. The outer loop stops through its
						// exists check.
						break;
					}
				}
			}
			// Im zweiten Schritt wird nach bereits existierenden
			// Auslandsueberweisungen gesucht.
			Logger.info("Search in transfers");
			// Abrufen aller Auslandsueberweisungen
			Date limit = Utils.nowMinusDays(41);
			DBIterator<AuslandsUeberweisung> transfers =
					dbService.createList(AuslandsUeberweisung.class);
			// Newest due date first, so the loop can stop at the first transfer older than 41
			// days. Transfers without a due date never stop it and are still compared. This step
			// is skipped when step one already found a match.
			transfers.setOrder("ORDER BY termin DESC");
			boolean dateReached = false;
			while (transfers.hasNext() && !exists && !dateReached)
			{
				AuslandsUeberweisung transfer = transfers.next();
				Date date = transfer.getTermin();
				if (date != null)
				{
					if (date.before(limit))
					{
						dateReached = true;
						// The older transfer is not compared. The loop ends through dateReached.
						continue;
					}
				}

				if (equalTransfer(transfer))
				{
					exists = true;
				}
			}
			Logger.debug("Exists: " + exists);
			// ooops. Es konnte nicht in den Konten gesucht werden. Deshalb
			// probehalber ein true zurueckgeben
		}
		catch (RemoteException e)
		{
			// A failed search counts as existing, so the caller stores no transfer that might be a
			// duplicate.
			exists = true;
			final String msg = I18N.tr("ClearingEntry.searchClearingTransactionFailed");
			Logger.error(msg, e);
			StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
			Application.getMessagingFactory().sendMessage(msgUser);
		}
		return exists;
	}

	/**
	 * Sichert den Datensatz in die Jameica Datenbank. Es wird ueberprueft, ob
	 * das Konto fuer den Ausgleichsbuchungsdatensatz vorhanden ist.
	 * 
	 * @return true, im Fehlerfall false
	 * @throws NullArgumentException
	 */
	public boolean saveEntry() throws NullArgumentException
	{
		// setKonto must have resolved the clearing account, otherwise nothing is stored.
		if (konto == null)
		{
			throw new NullArgumentException(I18N.tr("ClearingEntry.clearingAccountIsNull"));
		}
		boolean saved = false;
		// Only a negative balance creates a transfer. Zero or positive returns false without
		// touching the database; for example -120.50 is stored as a transfer of 120.50.
		if (betrag.signum() < 0)
		{
			try
			{
				// Es wird ein Ueberweisungsauftrag erzeugt, damit der Umsatz
				// auch in Jameica sichtbar ist.
				AuslandsUeberweisung clearingTransac =
						(AuslandsUeberweisung) Settings.getDBService().createObject(
								AuslandsUeberweisung.class, null);
				clearingTransac.setKonto(konto);
				clearingTransac.setGegenkontoName(Utils.replaceUmlauts(inhaber));
				clearingTransac.setGegenkontoNummer(iban);
				clearingTransac.setGegenkontoBLZ(bic);

				// Der negative Betrag der Rechnung wird negiert, damit der
				// Ueberweisungsbetrag positiv eingetragen wird.
				Double myBetrag = betrag.negate().doubleValue();
				if (!myBetrag.isNaN())
				{
					clearingTransac.setBetrag(myBetrag);
				}
				clearingTransac.setZweck(kartenNummer);
				// Without a date the transfer is stored without a due date and is not marked as
				// scheduled.
				if (datum != null)
				{
					clearingTransac.setTerminUeberweisung(true);
					clearingTransac.setTermin(datum);
				}

				clearingTransac.store();
				// Set only after store() succeeded. Both exception types are logged and lead to
				// false.
				saved = true;
			}
			catch (RemoteException e)
			{
				Logger.error(I18N.tr("ClearingEntry.createSepaTransactionFailed") + e.getMessage(), e);
			}
			catch (ApplicationException e)
			{
				Logger.error(I18N.tr("ClearingEntry.saveSepaTransactionFailed") + e.getMessage(), e);
			}
		}
		return saved;
	}

	/**
	 * @param konto
	 * @throws NullArgumentException
	 */
	public void setKonto(Konto konto) throws NullArgumentException, RemoteException
	{
		if (konto == null)
		{
			throw new NullArgumentException(I18N.tr("ClearingEntry.clearingAccountIsNull"));
		}
		// The given account is not kept. The clearing account is looked up by the ID in its meta
		// field. If that field is empty, konto keeps its previous value, null on a new entry, and
		// saveEntry then throws.
		final String ktoId = konto.getMeta("Konto-ID der Buchung", "");
		if (StringUtils.isNotEmpty(ktoId))
		{
			this.konto = Utils.getKonto(ktoId);
		}
	}

	/**
	 * Ueberprueft Eingangsparameter
	 * 
	 * @throws NullArgumentException
	 */
	private void checkParameter() throws NullArgumentException
	{
		if (kartenNummer == null)
			throw new NullArgumentException(I18N.tr("ClearingEntry.cardNumberIsNUll"));
		if (inhaber == null)
			throw new NullArgumentException(I18N.tr("ClearingEntry.ownerIsNull"));
		if (iban == null)
			throw new NullArgumentException(I18N.tr("ClearingEntry.ibanIsNull"));
		if (bic == null)
			throw new NullArgumentException(I18N.tr("ClearingEntry.BicIsNull"));
		if (betrag == null)
			throw new NullArgumentException(I18N.tr("ClearingEntry.amountIsNull"));
	}

	/**
	 * @param transfer
	 * @return true, wenn Uebertragungen gleich sind, sonst false.
	 * @throws RemoteException
	 */

	private boolean equalTransfer(final Transfer transfer) throws RemoteException
	{
		boolean equal = false;
		if (transfer != null)
		{
			// Uebertragung gefunden.

			String transGkInhaber =
					StringUtils.isNotEmpty(transfer.getGegenkontoName()) ? transfer
							.getGegenkontoName() : "";
			// Rounded to two places to match the scale of betrag.
			BigDecimal transBetrag = Utils.roundDoubleToBigDecimal(transfer.getBetrag(), 2);
			String transKartenNummer =
					StringUtils.isNotEmpty(transfer.getZweck()) ? transfer.getZweck() : "";

			String inhaber2 = Utils.replaceUmlauts(inhaber);
			Logger.debug(String.format("Inhaber:\nClearance: %s\nTransfer : %s", inhaber2,
					transGkInhaber));
			Logger.debug(String.format("KartenNummer:\nClearance: %s\nTransfer : %s", kartenNummer,
					transKartenNummer));
			Logger.debug(String.format("Betrag:\nClearance: %s\nTransfer : %s", betrag,
					transBetrag));

			// The holder is compared ignoring case, after the same umlaut replacement saveEntry
			// writes. The card number must equal the purpose exactly. The absolute clearing amount
			// is used because saveEntry stores the negated amount.
			if (inhaber2.equalsIgnoreCase(transGkInhaber) && kartenNummer.equals(transKartenNummer)
					&& betrag.abs().compareTo(transBetrag) == 0)
			{
				equal = true;
			}

		}
		return equal;
	}
}
