package de.bravenor.mahoe.web;

import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Setups a simple standard interface for all different bank implementations.
 *
 * Part of myHBCIonline (Mahoe)
 *
 */
public interface WebAccountInformation {

	/**
	 * @param saldoAvailable
	 *            the verfügbar Saldo to set
	 */
	void setSaldoAvailable(final BigDecimal saldoAvailable);

	/**
	 * @param saldo
	 *            the Saldo to set
	 */
	void setSaldo(final BigDecimal saldo);

	/**
	 * @param lastTransactionDate
	 *            the lastTransactionDate to set
	 */
	void setLastTransactionDate(final Date lastTransactionDate);

	/**
	 * @param konto
	 *            the konto to set
	 */
	void setKonto(final Konto konto);

	/**
	 * @param comment
	 *            the comment to set
	 */
	void setComment(final String comment);

	/**
	 * @return the verfügbar Saldo
	 */
	BigDecimal getSaldoAvailable();

	/**
	 * @return the Saldo
	 */
	BigDecimal getSaldo();

	/**
	 * @return the lastTransactionDate
	 */
	String getLastTransactionDateAsString();

	/**
	 * @return the lastTransacionDate
	 */
	Date getLastTransactionDate();

	/**
	 * @return the konto
	 */
	Konto getKonto();

	/**
	 * @return the comment
	 */
	String getComment();

	/**
	 * Saves all relevant information into the Jameica database.
	 *
	 * @param monitor
	 *            A status monitor, if long running updates should be printed.
	 * @throws ApplicationException
	 */
	void saveInformationInAccount(final ProgressMonitor monitor)
			throws ApplicationException;

	/**
	 * @param savePath
	 *            save location
	 */
	void setSavePath(final String savePath);

	/**
	 * @return savePath location
	 */
	String getSavePath();

	/**
	 * @param stayLoggedIn
	 *            are we staying logged in with the broker?
	 */
	void setStayLoggedIn(final boolean stayLoggedIn);

	/**
	 * @return are we staying logged in with the broker?
	 */
	boolean isStayLoggedIn();
}
