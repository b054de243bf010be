package de.bravenor.mahoe.web;

import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The Interface WebAccountInformation provides the methods to read the basic information of an account.
 *
 */
public interface WebAccountInformation {

	/**
	 * Values read from the bank site are held here until saveInformationInAccount copies them into
	 * the Konto.
	 */
	void setSaldoAvailable(BigDecimal saldoAvailable);

	void setSaldo(BigDecimal saldo);

	void setLastTransactionDate(Date lastTransactionDate);

	void setKonto(Konto konto);

	void setComment(String comment);

	BigDecimal getSaldoAvailable();

	BigDecimal getSaldo();

	/**
	 * Returns the date of the last transaction as string.
	 * 
	 * @return The date of the last transaction.
	 */
	String getLastTransactionDateAsString();

	/**
	 * Returns the date of the last transaction.
	 *
	 * @return The date of the last transaction.
	 */
	Date getLastTransactionDate();

	/**
	 * saveInformationInAccount needs this set, or it throws ApplicationException in
	 * AbstractWebAccountInformation.
	 */
	Konto getKonto();

	String getComment();

	/**
	 * Save information in account.
	 *
	 * @param monitor
	 *            The monitor
	 * @throws ApplicationException
	 *             the application exception
	 */
	void saveInformationInAccount(ProgressMonitor monitor) throws ApplicationException;

	/* Setter- and getter-methods. */
	/**
	 * Sets the savePath of the class.
	 *
	 * @param savePath
	 *            the new savePath
	 */
	public void setSavePath(String savePath);

	/**
	 * returns the savePath, where the pdf-files should be saved.
	 *
	 * @return String, the path to save the Account Sheets.
	 */
	public String getSavePath();
}
