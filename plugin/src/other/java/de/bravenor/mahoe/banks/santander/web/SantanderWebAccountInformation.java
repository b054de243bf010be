/*
 * Holds Santander-specific account data (bank type, interest rate, interest amount and card kind)
 * next to the common account fields, all filled through plain setters. Of these values, only the
 * card kind is written back to the account, in saveBankSpecificInfo.
 */
package de.bravenor.mahoe.banks.santander.web;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.AbstractWebAccountInformation;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.math.BigDecimal;
import java.rmi.RemoteException;

public class SantanderWebAccountInformation extends AbstractWebAccountInformation {

    private SantanderBankEnum bankType;

    private Double interestRate;
    private BigDecimal intersetAmount;
    private String kindOfCard;

    public SantanderBankEnum getBankType() {
        return bankType;
    }

    public Double getInterestRate() {
        return interestRate;
    }

    public BigDecimal getIntersetAmount() {
        return intersetAmount;
    }

    public String getKindOfCard() {
        return kindOfCard;
    }

    public void setBankType(SantanderBankEnum bankType) {
        this.bankType = bankType;
    }

    public void setInterestRate(Double interestRate) {
        this.interestRate = interestRate;
    }

    public void setIntersetAmount(BigDecimal intersetAmount) {
        this.intersetAmount = intersetAmount;
    }

    public void setKindOfCard(String kindOfCard) {
        this.kindOfCard = kindOfCard;
    }

    /**
     * Only a non-null card kind is written, as the account meta value under the key "Anbieter";
     * when it is null, nothing is stored and no status text is shown. A RemoteException is logged
     * and rethrown as ApplicationException, so the caller sees the failed save.
     */
    @Override
    protected void saveBankSpecificInfo(ProgressMonitor monitor) throws ApplicationException {
        // Credit Card
        if (kindOfCard != null) {
            monitor.setStatusText(I18N.tr("SantanderWebAccountInformation.updateKindOfCard"));
            try {
                konto.setMeta("Anbieter", kindOfCard);
            } catch (RemoteException e) {
                Logger.error(I18N.tr("SantanderWebAccountInformation.updateKindOfCardFailed"), e);
                throw new ApplicationException(I18N.tr("SantanderWebAccountInformation.updateKindOfCardFailed"), e);
            }
        }
    }
}
