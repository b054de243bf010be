/*
 * Holds the card-account details for this bank, and keeps the account comment in step with the
 * available limit and the next pay day. setNextPayDay and setVerfuegungsrahmen each rebuild the
 * comment through updateComment, while the other setters only store their value.
 */
package de.bravenor.mahoe.banks.targobank.web;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.AbstractWebAccountInformation;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TargoBankWebAccountInformation extends AbstractWebAccountInformation {
    private String cardAccount;
    private String cardCompany;
    private String cardNumber;
    private Date nextPayDay;
    private Double verfuegungsrahmen;


    public String getCardAccount () {
        return cardAccount;
    }


    public String getCardCompany () {
        return cardCompany;
    }


    public String getCardNumber () {
        return cardNumber;
    }


    public Date getNextPayDay () {
        return nextPayDay;
    }


    public Double getVerfuegungsrahmen () {
        return verfuegungsrahmen;
    }


    public void setCardAccount (String cardAccount) {
        this.cardAccount = cardAccount;
    }


    public void setCardCompany (String cardCompany) {
        this.cardCompany = cardCompany;
    }


    public void setCardNumber (String cardNumber) {
        this.cardNumber = cardNumber;
    }


    public void setNextPayDay (Date nextPayDay) {
        this.nextPayDay = nextPayDay;
        updateComment();
    }


    public void setVerfuegungsrahmen (Double verfuegungsrahmen) {
        this.verfuegungsrahmen = verfuegungsrahmen;
        updateComment();
    }


    @Override
    protected void saveBankSpecificInfo (ProgressMonitor monitor) throws ApplicationException {

    }


    /**
     * Rebuilds the comment from both fields as they are at call time, with null giving an empty
     * string. A limit of 2500.0 becomes "2500.0" via Double.toString, and the date is formatted as
     * dd.MM.yyyy. If only one of the two has been set, the other part of the comment stays empty.
     */
    private void updateComment () {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
        String rahmen = verfuegungsrahmen == null ? "" : Double.toString(verfuegungsrahmen);
        String payDay = nextPayDay == null ? "" : sdf.format(nextPayDay);
        String kommentar = I18N.tr("TargoBankSynchronizeJobKontoauszug.comment", rahmen, payDay);
        setComment(kommentar);
    }

}
