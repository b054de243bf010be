/*
 * Holds account data read from a bank website, such as balances, IBAN, BIC, comment, last
 * transaction date, save path and stay-logged-in flag, and writes it into a Jameica Konto. Setters
 * fill the fields, then saveInformationInAccount copies each non-null value onto the konto, runs
 * the subclass hook saveBankSpecificInfo, stores the konto and broadcasts change messages.
 * setKonto must be called before saving, or saving fails at once. A field left null leaves the
 * konto's existing value untouched.
 */
package de.bravenor.mahoe.web;

import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.hbci.messaging.ObjectChangedMessage;
import de.willuhn.jameica.hbci.messaging.SaldoMessage;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Part of myHBCIonline (Mahoe)
 *
 */
public abstract class AbstractWebAccountInformation implements WebAccountInformation {

	private String bic;
	private String comment;
	private String iban;
	private Date lastTransactionDate;
	private BigDecimal saldo;
	private BigDecimal saldoAvailable;
	/**
	 * Protected so that subclasses can write their own extra values to the same konto in
	 * saveBankSpecificInfo; it is null until setKonto is called.
	 */
	protected Konto konto;
	private String savePath;
	private boolean stayLoggedIn;

	/**
	 * Protected constructer. Do not instantiate not overwritten classes.
	 */
	protected AbstractWebAccountInformation() {
	}

	/**
	 * @return the bic
	 */
	public String getBic() {
		return bic;
	}

	/**
	 * @return the comment
	 */
	@Override
	public String getComment() {
		return comment;
	}

	/**
	 * @return the iban
	 */
	public String getIban() {
		return iban;
	}

	/**
	 * @return the konto
	 */
	@Override
	public Konto getKonto() {
		return konto;
	}

	/**
	 * @return the lastTransactionDate
	 */
	@Override
	public Date getLastTransactionDate() {
		return lastTransactionDate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLastTransactionDateAsString() {
		// A new formatter is built on each call, in the fixed day.month.year pattern; for example
		// the fifth day of the third month yields "05.03." followed by the four-digit year.
		// lastTransactionDate must have been set before this is called.
		final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy",
				Locale.GERMAN);
		return sdf.format(this.lastTransactionDate);
	}

	/**
	 * @return the saldo
	 */
	@Override
	public BigDecimal getSaldo() {
		return saldo;
	}

	/**
	 * @return the saldoAvailable
	 */
	@Override
	public BigDecimal getSaldoAvailable() {
		return saldoAvailable;
	}

	@Override
	public String getSavePath() {
		return savePath;
	}

	@Override
	public boolean isStayLoggedIn() {

		return stayLoggedIn;
	}

	/**
	 * @see WebAccountInformation#saveInformationInAccount(ProgressMonitor)
	 */
	@Override
	public void saveInformationInAccount(final ProgressMonitor monitor)
			throws ApplicationException {

		// Without a konto there is nothing to write into, so this fails before any status text is
		// shown or any field is copied.
		if (this.konto == null) {
			throw new ApplicationException(I18N.tr("AbstractWebAccountInformation.kontoIsNull"));
		}

		if (this.saldo != null) {
			monitor.setStatusText(I18N.tr("AbstractWebAccountInformation.updateSaldo"));
			try {
				// The konto takes a double, so the BigDecimal is converted here and any digits
				// beyond double precision are lost.
				this.konto.setSaldo(this.saldo.doubleValue());
			} catch (final RemoteException e) {
				Logger.error(I18N.tr("AbstractWebAccountInformation.setSaldoFailed"), e);
				throw new ApplicationException(I18N.tr("AbstractWebAccountInformation.setSaldoFailed"), e);
			}
		}

		if (this.saldoAvailable != null) {
			monitor.setStatusText(I18N.tr("AbstractWebAccountInformation.updateSaldoAvailable"));
			try {
				this.konto.setSaldoAvailable(this.saldoAvailable.doubleValue());
			} catch (final RemoteException e) {
				Logger.error(I18N.tr("AbstractWebAccountInformation.setSaldoAvailableFailed"), e);
				throw new ApplicationException(I18N.tr("AbstractWebAccountInformation.setSaldoAvailableFailed"), e);
			}
		}

		if (this.comment != null) {
			monitor.setStatusText(I18N.tr("AbstractWebAccountInformation.updateComment"));
			try {
				this.konto.setKommentar(this.comment);
			} catch (final RemoteException e) {
				Logger.error(I18N.tr("AbstractWebAccountInformation.updateCommentFailed"), e);
				throw new ApplicationException(I18N.tr("AbstractWebAccountInformation.updateCommentFailed"), e);
			}
		}

		if (this.iban != null) {
			monitor.setStatusText(I18N.tr("AbstractWebAccountInformation.updateIban"));
			try {
				// All whitespace is removed before storing, so a grouped value such as "AB12 3456
				// 7" is stored as "AB1234567".
				this.konto.setIban(this.iban.replaceAll("\\s", ""));
			} catch (final RemoteException e) {
				Logger.error(I18N.tr("AbstractWebAccountInformation.updateIbanFailed"), e);
				throw new ApplicationException(
						I18N.tr("AbstractWebAccountInformation.updateIbanFailed"),
						e);
			}
		}

		if (this.bic != null) {
			monitor.setStatusText(I18N.tr("AbstractWebAccountInformation.updateBic"));
			try {
				// Whitespace is stripped in the same way as for the IBAN, so a BIC copied with
				// spaces is stored without them.
				this.konto.setBic(this.bic.replaceAll("\\s", ""));
			} catch (final RemoteException e) {
				Logger.error(I18N.tr("AbstractWebAccountInformation.updateBicFailed"), e);
				throw new ApplicationException(I18N.tr("AbstractWebAccountInformation.updateBicFailed"), e);
			}
		}

		// The subclass hook runs after the common fields are set and before store, so its changes
		// are saved by the same store call. Its failure is logged and rethrown under a generic
		// message, with the original as cause.
		try {
			saveBankSpecificInfo(monitor);
		} catch (final ApplicationException e) {
			Logger.error(I18N.tr("AbstractWebAccountInformation.setSpezificAccountInfoFailed"), e);
			throw new ApplicationException(I18N.tr("AbstractWebAccountInformation.setSpezificAccountInfoFailed"), e);
		}

		// Any exception thrown above happens before this point, so the konto may already hold
		// changed values in memory that are never stored.
		try {
			// The saldo and object-changed messages are sent only after store returns, so
			// listeners see the stored state; a RemoteException from store or from either send is
			// turned into an ApplicationException.
			this.konto.store();
			Application.getMessagingFactory()
					.sendMessage(new SaldoMessage(this.konto));
			Application.getMessagingFactory()
					.sendMessage(new ObjectChangedMessage(this.konto));
		} catch (final RemoteException e) {
			Logger.error(I18N.tr("AbstractWebAccountInformation.storeKontoFailed"), e);
			throw new ApplicationException(I18N.tr("AbstractWebAccountInformation.storeKontoFailed"), e);
		}
	}

	/**
	 * Saves further bank specific infos into the jameica database.
	 * @param monitor A status monitor, if long running updates should be printed.
	 * @throws ApplicationException 
	 */
	protected abstract void saveBankSpecificInfo(final ProgressMonitor monitor) throws ApplicationException;

	/**
	 * @param bic the bic to set
	 */
	public void setBic(final String bic) {
		this.bic = bic;
	}

	/**
	 * @param comment the comment to set
	 */
	@Override
	public void setComment(final String comment) {
		this.comment = comment;
	}

	/**
	 * @param iban the iban to set
	 */
	public void setIban(final String iban) {
		this.iban = iban;
	}

	/**
	 * @param konto the konto to set
	 */
	@Override
	public void setKonto(final Konto konto) {
		this.konto = konto;
	}

	/**
	 * @param lastTransactionDate the lastTransactionDate to set
	 */
	@Override
	public void setLastTransactionDate(final Date lastTransactionDate) {
		this.lastTransactionDate = lastTransactionDate;
	}

	/**
	 * @param saldo the saldo to set
	 */
	@Override
	public void setSaldo(final BigDecimal saldo) {
		this.saldo = saldo;
	}

	/**
	 * @param saldoAvailable the saldoAvailable to set
	 */
	@Override
	public void setSaldoAvailable(final BigDecimal saldoAvailable) {
		this.saldoAvailable = saldoAvailable;
	}

	@Override
	public void setSavePath(final String savePath) {
		this.savePath = savePath;
	}

	@Override
	public void setStayLoggedIn(final boolean stayLoggedIn) {
		this.stayLoggedIn = stayLoggedIn;
	}
}
