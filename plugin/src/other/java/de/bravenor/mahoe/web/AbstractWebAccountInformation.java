/*
 * Holds account details read from a bank website (balances, comment, IBAN, BIC, last transaction
 * date and a save path) and writes them into a Konto. The setters only record values, and nothing
 * reaches the Konto until saveInformationInAccount runs, which needs setKonto to have been called
 * first. That method copies each non-null value, calls the subclass hook saveBankSpecificInfo,
 * then stores the Konto and announces the change through the messaging factory. The last
 * transaction date and save path are not written to the Konto here; they serve callers reading
 * this object.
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
 * The Class AbstractWebAccountInformation.
 *
 */
public abstract class AbstractWebAccountInformation implements WebAccountInformation {

	/** The bic. */
	private String bic;

	/** The comment. */
	private String comment;

	/** The iban. */
	private String iban;

	/** The last transaction date. */
	private Date lastTransactionDate;

	/** The saldo. */
	private BigDecimal saldo;

	/** The saldo available. */
	private BigDecimal saldoAvailable;

	/** The konto. */
	protected Konto konto;

	/** the savePath, where account sheets should be saved. */
	private String savePath;

	/**
	 * Gets the bic.
	 *
	 * @return the bic
	 */
	public String getBic() {
		return bic;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.bravenor.mahoe.web.WebAccountInformation#getComment()
	 */
	@Override
	public String getComment() {
		return comment;
	}

	/**
	 * Gets the iban.
	 *
	 * @return the iban
	 */
	public String getIban() {
		return iban;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.bravenor.mahoe.web.WebAccountInformation#getKonto()
	 */
	@Override
	public Konto getKonto() {
		return konto;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.bravenor.mahoe.web.WebAccountInformation#getLastTransactionDate(
	 * )
	 */
	@Override
	public Date getLastTransactionDate() {
		return lastTransactionDate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.bravenor.mahoe.web.WebAccountInformation#
	 * getLastTransactionDateAsString()
	 */
	@Override
	public String getLastTransactionDateAsString() {
		// A new formatter is built on every call, and its pattern gives day, month and four-digit
		// year, zero-padded and dot-separated. If no date was set, the null field makes format
		// throw a NullPointerException.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
		return sdf.format(lastTransactionDate);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.bravenor.mahoe.web.WebAccountInformation#getSaldo()
	 */
	@Override
	public BigDecimal getSaldo() {
		return saldo;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.bravenor.mahoe.web.WebAccountInformation#getSaldoAvailable()
	 */
	@Override
	public BigDecimal getSaldoAvailable() {
		return saldoAvailable;
	}

	/**
	 * The save path is only kept for callers; saveInformationInAccount does not use it.
	 */
	@Override
	public String getSavePath() {
		return savePath;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.bravenor.mahoe.web.WebAccountInformation#saveInformationInAccount
	 * ()
	 */
	@Override
	public void saveInformationInAccount(ProgressMonitor monitor) throws ApplicationException {
		// check parameters
		if (konto == null) {
			// Checked before anything else, so without a Konto no status text is shown and no
			// field is written.
			throw new ApplicationException(I18N.tr("AbstractWebAccountInformation.kontoIsNull"));
		}

		// Each block below runs only for a non-null field, so values never set leave the Konto's
		// current data as it is; each one reports a status text before writing.
		if (saldo != null) {
			monitor.setStatusText(I18N.tr("AbstractWebAccountInformation.updateSaldo"));
			try {
				// The Konto takes a double, so the BigDecimal is converted and may lose digits
				// beyond double precision.
				konto.setSaldo(saldo.doubleValue());
			} catch (RemoteException e) {
				Logger.error(I18N.tr("AbstractWebAccountInformation.setSaldoFailed"), e);
				// A failed write is logged and rethrown wrapped, which ends the method before the
				// later fields and before store.
				throw new ApplicationException(I18N.tr("AbstractWebAccountInformation.setSaldoFailed"), e);
			}
		}

		if (saldoAvailable != null) {
			monitor.setStatusText(I18N.tr("AbstractWebAccountInformation.updateSaldoAvailable"));
			try {
				konto.setSaldoAvailable(saldoAvailable.doubleValue());
			} catch (RemoteException e) {
				Logger.error(I18N.tr("AbstractWebAccountInformation.setSaldoAvailableFailed"), e);
				throw new ApplicationException(I18N.tr("AbstractWebAccountInformation.setSaldoAvailableFailed"), e);
			}
		}

		// The comment is written as given, without the whitespace stripping applied to IBAN and
		// BIC.
		if (comment != null) {
			monitor.setStatusText(I18N.tr("AbstractWebAccountInformation.updateComment"));
			try {
				konto.setKommentar(comment);
			} catch (RemoteException e) {
				Logger.error(I18N.tr("AbstractWebAccountInformation.updateCommentFailed"), e);
				throw new ApplicationException(I18N.tr("AbstractWebAccountInformation.updateCommentFailed"), e);
			}
		}

		if (iban != null) {
			monitor.setStatusText(I18N.tr("AbstractWebAccountInformation.updateIban"));
			try {
				// All whitespace is removed, so a grouped value like "AB12 3456" becomes
				// "AB123456"; the BIC below is treated the same way.
				konto.setIban(iban.replaceAll("\\s", ""));
			} catch (RemoteException e) {
				Logger.error(I18N.tr("AbstractWebAccountInformation.updateIbanFailed"), e);
				throw new ApplicationException(I18N.tr("AbstractWebAccountInformation.updateIbanFailed"), e);
			}
		}

		if (bic != null) {
			monitor.setStatusText(I18N.tr("AbstractWebAccountInformation.updateBic"));
			try {
				konto.setBic(bic.replaceAll("\\s", ""));
			} catch (RemoteException e) {
				Logger.error(I18N.tr("AbstractWebAccountInformation.updateBicFailed"), e);
				throw new ApplicationException(I18N.tr("AbstractWebAccountInformation.updateBicFailed"), e);
			}
		}

		try {
			// The subclass hook runs after the generic fields and before store, so whatever it
			// sets on the Konto is stored in the same call. Its failure is rewrapped with a
			// generic message.
			saveBankSpecificInfo(monitor);
		} catch (ApplicationException e) {
			Logger.error(I18N.tr("AbstractWebAccountInformation.setSpezificAccountInfoFailed"), e);
			throw new ApplicationException(I18N.tr("AbstractWebAccountInformation.setSpezificAccountInfoFailed"), e);
		}

		// store the changed information in the account
		try {
			konto.store();
			// The balance and change messages are sent only after store returns without a
			// RemoteException, so neither is sent when storing fails.
			Application.getMessagingFactory().sendMessage(new SaldoMessage(konto));
			Application.getMessagingFactory().sendMessage(new ObjectChangedMessage(konto));
		} catch (RemoteException e) {
			Logger.error(I18N.tr("AbstractWebAccountInformation.storeKontoFailed"), e);
			throw new ApplicationException(I18N.tr("AbstractWebAccountInformation.storeKontoFailed"), e);
		}

	}

	/**
	 * saves the bank specific information in the account object.
	 *
	 * @param monitor
	 * @throws ApplicationException
	 */
	protected abstract void saveBankSpecificInfo(ProgressMonitor monitor) throws ApplicationException;

	/**
	 * Sets the bic.
	 *
	 * @param bic
	 *            the new bic
	 */
	public void setBic(String bic) {
		this.bic = bic;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.bravenor.mahoe.web.WebAccountInformation#setComment(java.lang.
	 * String)
	 */
	@Override
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Sets the iban.
	 *
	 * @param iban
	 *            the new iban
	 */
	public void setIban(String iban) {
		this.iban = iban;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.bravenor.mahoe.web.WebAccountInformation#setKonto(de.willuhn.
	 * jameica.hbci.rmi.Konto)
	 */
	@Override
	public void setKonto(Konto konto) {
		// The field is protected, so subclasses can reach it directly, for example in
		// saveBankSpecificInfo.
		this.konto = konto;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.bravenor.mahoe.web.WebAccountInformation#setLastTransactionDate(
	 * java.util.Date)
	 */
	@Override
	public void setLastTransactionDate(Date lastTransactionDate) {
		this.lastTransactionDate = lastTransactionDate;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.bravenor.mahoe.web.WebAccountInformation#setSaldo(java.math.
	 * BigDecimal)
	 */
	@Override
	public void setSaldo(BigDecimal saldo) {
		this.saldo = saldo;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.bravenor.mahoe.web.WebAccountInformation#setSaldoAvailable(
	 * java.math.BigDecimal)
	 */
	@Override
	public void setSaldoAvailable(BigDecimal saldoAvailable) {
		this.saldoAvailable = saldoAvailable;
	}

	@Override
	public void setSavePath(String savePath) {
		this.savePath = savePath;

	}

}
