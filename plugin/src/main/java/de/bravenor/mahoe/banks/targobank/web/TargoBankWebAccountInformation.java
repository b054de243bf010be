package de.bravenor.mahoe.banks.targobank.web;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.AbstractWebAccountInformation;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * Enthält Informationen über den Kreditkarten-Account bei der Targo-Bank
 */
public class TargoBankWebAccountInformation extends AbstractWebAccountInformation {

	private String cardAccount;
	private String cardNumber;
	private LocalDate nextPayDay;
	private BigDecimal verfuegungsrahmen;


	/**
	 * @return the cardAccount
	 */
	public String getCardAccount() {
		return cardAccount;
	}

	/**
	 * @return the cardNumber
	 */
	public String getCardNumber() {
		return cardNumber;
	}

	/**
	 * @return the nextPayDay
	 */
	public LocalDate getNextPayDay() {
		return nextPayDay;
	}

	/**
	 * @return Verfügungsrahmen
	 */
	@Deprecated
	public BigDecimal getVerfuegungsrahmen() {
		return verfuegungsrahmen;
	}

	/**
	 * @param cardAccount the cardAccount to set
	 */
	public void setCardAccount(String cardAccount) {
		this.cardAccount = cardAccount;
	}

	/**
	 * @param cardNumber the cardNumber to set
	 */
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	/**
	 * @param nextPayDay the nextPayDay to set
	 */
	public void setNextPayDay(LocalDate nextPayDay) {
		this.nextPayDay = nextPayDay;
		
		// Both setters rebuild the comment from both fields, so the order in which they are called
		// does not matter.
		updateComment();
	}

	/**
	 * @param verfuegungsrahmen the verfuegungsrahmen to set
	 */
	public void setVerfuegungsrahmen(BigDecimal verfuegungsrahmen) {
		this.verfuegungsrahmen = verfuegungsrahmen;
		
		updateComment();
	}


	/**
	 * {@inheritDoc}
	 * @see de.bravenor.mahoe.web.AbstractWebAccountInformation#saveBankSpecificInfo(de.willuhn.util.ProgressMonitor)
	 */
	@Override
	protected void saveBankSpecificInfo(ProgressMonitor monitor) throws ApplicationException {
	}

	
	/**
	 * A null field is passed as an empty string. For example, with verfuegungsrahmen 1500.00 and
	 * no pay day, the arguments are "1500.00" and "".
	 */
	private void updateComment() {
		String rahmen = verfuegungsrahmen == null ? "" : verfuegungsrahmen.toString();
		String payDay = nextPayDay == null ? "" : Utils.convertLocalDateToString(nextPayDay);
		String kommentar = I18N.tr("TargoBankSynchronizeJobKontoauszug.comment", rahmen, payDay);
		
		setComment(kommentar);
	}
	
}
