/*
 * Holds one credit card clearing amount with the card number, holder name and the IBAN/BIC to pay
 * to, and turns it into a SEPA transfer. The caller first passes the card account to setKonto,
 * which swaps in the account named in its meta data, then calls exists to look for a matching
 * booking on other accounts or a recent matching transfer, and only then calls saveEntry. Both
 * searches match on the holder name, the card number as purpose text and the absolute amount.
 */
package de.bravenor.mahoe.banks.santander.clearing;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.rmi.RemoteException;
import java.time.LocalDate;
import java.util.Date;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;

/**
 * Clearing entry for a CreditCard.
 */
public class ClearingEntry
{
	private final BigDecimal betrag;
	private final Date datum;
	private final String kartenNummer;
	private final String inhaber;
	private final String iban;
	private final String bic;

	/**
	 * Clearing account the transfer is booked from; it stays null until setKonto finds an account
	 * ID in the meta data, and saveEntry refuses to run while it is null.
	 */
	private Konto konto;


	public ClearingEntry(String kartenNumber, String inhaber, String iban, String bic, Date datum, BigDecimal betrag)
	throws NullArgumentException
	{
		this.kartenNummer = kartenNumber;
		this.inhaber = inhaber;
		this.iban = iban;
		this.bic = bic;
		// Rounded to cents with HALF_UP, e.g. -12.345 becomes -12.35, so the comparisons and the
		// stored amount use two decimals.
		this.betrag = betrag.setScale(2, RoundingMode.HALF_UP);
		this.datum = datum;

		// Runs after all fields are assigned, so a null card number, holder, IBAN or BIC aborts
		// construction with a NullArgumentException.
		this.checkParameter();
	}


	/**
	 * Check whether the (clearing) transaction already exists.
	 *
	 * @return true = already exists or search failed
	 */
	public boolean exists()
	{
		boolean exists = false;

		try
		{
			final HBCIDBService dbService = Settings.getDBService();

			exists = this.checkTransactions(dbService);

			if (!exists)
			{
				exists = this.checkSEPA(dbService);
			}
		}
		catch (RemoteException e)
		{
			// A failed search counts as a hit, so no transfer is created when duplicates cannot be
			// ruled out; the user also sees an error in the status bar.
			exists = true;

			final String msg = I18N.tr("ClearingEntry.searchClearingTransactionFailed");
			Logger.error(msg, e);

			final StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
			Application.getMessagingFactory().sendMessage(msgUser);
		}

		return exists;
	}


	/**
	 * Save the (clearing) transaction for CreditCard.
	 *
	 * @return operation ok ?
	 *
	 * @throws NullArgumentException null = clearing account is unknown
	 */
	public boolean saveEntry()
	throws NullArgumentException
	{
		if (null == this.konto)
		{
			throw new NullArgumentException(I18N.tr("ClearingEntry.clearingAccountIsNull"));
		}

		boolean saved = false;

		// Only a negative balance leads to a transfer; a zero or positive amount returns false
		// without touching the database.
		if (this.betrag.signum() < 0)
		{
			try
			{
				final AuslandsUeberweisung clearingTransac = (AuslandsUeberweisung) Settings.getDBService().createObject(AuslandsUeberweisung.class, null);
				clearingTransac.setKonto(this.konto);

				final String myName = Utils.replaceUmlauts(this.inhaber);
				clearingTransac.setGegenkontoName(myName);
				clearingTransac.setGegenkontoNummer(this.iban);
				clearingTransac.setGegenkontoBLZ(this.bic);

				// The transfer carries the positive value, e.g. a balance of -150.00 is sent as
				// 150.0.
				final Double myBetrag = this.betrag.negate().doubleValue();
				if (!myBetrag.isNaN())
				{
					clearingTransac.setBetrag(myBetrag);
				}

				// The card number as purpose is what checkSEPA and checkTransactions match on, so
				// a later run finds this transfer and does not create it again.
				clearingTransac.setZweck(this.kartenNummer);

				clearingTransac.store();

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
	 * Set the clearing account.
	 *
	 * @param konto target account
	 * @throws NullArgumentException null = clearing account is unknown
	 * @throws RemoteException library error
	 */
	public void setKonto(Konto konto) throws NullArgumentException, RemoteException
	{
		if (null == konto)
		{
			throw new NullArgumentException(I18N.tr("ClearingEntry.clearingAccountIsNull"));
		}

		// The given account is the card account; its meta value names the clearing account by ID.
		// With an empty value the previous konto is kept, which is null on a fresh entry.
		final String ktoId = konto.getMeta("Konto-ID der Buchung", "");
		if (StringUtils.isNotEmpty(ktoId))
		{
			this.konto = Utils.getKonto(ktoId);
		}
	}


	/**
	 * Check parameter for save exception during further usage.
	 *
	 * @throws NullArgumentException null = any parameter is not set
	 */
	private void checkParameter() throws NullArgumentException
	{
		if (null == this.kartenNummer)
		{
			throw new NullArgumentException(I18N.tr("ClearingEntry.cardNumberIsNUll"));
		}

		if (null == this.inhaber)
		{
			throw new NullArgumentException(I18N.tr("ClearingEntry.ownerIsNull"));
		}

		if (null == this.iban)
		{
			throw new NullArgumentException(I18N.tr("ClearingEntry.ibanIsNull"));
		}

		if (null == this.bic)
		{
			throw new NullArgumentException(I18N.tr("ClearingEntry.BicIsNull"));
		}

		if (null == this.betrag)
		{
			throw new NullArgumentException(I18N.tr("ClearingEntry.amountIsNull"));
		}
	}


	/**
	 * Check whether the SEPA transaction already exists.
	 *
	 * @param dbService HBCI db service
	 * @return true = already exists
	 * @throws RemoteException library error
	 */
	private boolean checkSEPA(final HBCIDBService dbService) throws RemoteException
	{
		Boolean exists = false;

		final DBIterator<AuslandsUeberweisung> transactions = dbService.createList(AuslandsUeberweisung.class);
		transactions.setOrder("ORDER BY id DESC");

		// The cut-off is 30 days before the entry date, counted in whole UTC days from the epoch:
		// a date on epoch day 19000 gives day 18970, and transfers executed after it or not yet
		// executed are searched.
		final LocalDate faellig = LocalDate.ofEpochDay(datum.getTime() / 86400000L).minusDays(30L);
		transactions.addFilter("(ausgefuehrt_am is null or ausgefuehrt_am > ?) ", new Object[] {new java.sql.Date(faellig.toEpochDay() * 86400000L)});

		while (transactions.hasNext())
		{
			final AuslandsUeberweisung sepaBuchung = (AuslandsUeberweisung) transactions.next();

			final String gkInhaber = StringUtils.isNotEmpty(sepaBuchung.getGegenkontoName()) ? sepaBuchung.getGegenkontoName() : "";
			final double sepaBetrag = sepaBuchung.getBetrag();
			final String sepaKartenNummer = StringUtils.isNotEmpty(sepaBuchung.getZweck()) ? sepaBuchung.getZweck() : "";

			final String myInhaber = Utils.replaceUmlauts(this.inhaber);
			// The holder name is umlaut-replaced as in saveEntry and compared without case; the
			// amount check compares the absolute rounded amount with the stored double exactly.
			if (myInhaber.equalsIgnoreCase(gkInhaber) && this.kartenNummer.equals(sepaKartenNummer) && this.betrag.abs().doubleValue() == sepaBetrag)
			{
				Logger.debug("Equal...");
				exists = true;
				break;
			}

			Logger.debug("Not equal...");
		}

		return exists;
	}


	/**
	 * Check whether the transaction already exists.
	 *
	 * @param dbService HBCI db service
	 * @return true = already exists
	 * @throws RemoteException library error
	 */
	private boolean checkTransactions(final HBCIDBService dbService) throws RemoteException
	{
		Boolean exists = false;

		// Scans every account except the clearing account when one is set; without a prior
		// setKonto all accounts are searched.
		final DBIterator<Konto> accounts = dbService.createList(Konto.class);
		if (null != this.konto)
		{
			final String ktoID = this.konto.getID();
			accounts.addFilter("(id <> " + ktoID + ")");
		}

		while (accounts.hasNext() && !exists)
		{
			final Konto account = (Konto) accounts.next();
			// Only the turnovers returned by getUmsaetze(35) are checked; the outer loop stops at
			// the first match through the exists flag, the inner one through break.
			final DBIterator<Umsatz> transactions = account.getUmsaetze(35);

			while (transactions.hasNext())
			{
				final Umsatz umsatz = (Umsatz) transactions.next();

				final String gkInhaber = StringUtils.isNotEmpty(umsatz.getGegenkontoName()) ? umsatz.getGegenkontoName() : "";
				final double umBetrag = umsatz.getBetrag();
				final String umKartenNummer = StringUtils.isNotEmpty(umsatz.getZweck()) ? umsatz.getZweck() : "";

				// Unlike checkSEPA, the holder is compared as given, without umlaut replacement.
				if (this.inhaber.equalsIgnoreCase(gkInhaber) && this.kartenNummer.equals(umKartenNummer) && this.betrag.abs().doubleValue() == umBetrag)
				{
					Logger.debug("Equal...");
					exists = true;
					break;
				}

				Logger.debug("Not equal...");
			}
		}

		return exists;
	}

}
