/*
 * Adds Santander-specific fields to the general web account information: an interest rate, an
 * interest amount and the kind of card. Of these, only the kind of card is written back to the
 * Konto when bank-specific data is saved.
 */
package de.bravenor.mahoe.banks.santander.web;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.AbstractWebAccountInformation;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.math.BigDecimal;
import java.rmi.RemoteException;

/**
 * Santander implementation for the {@link AbstractWebAccountInformation}.
 *
 *
 */
public class SantanderWebAccountInformation extends AbstractWebAccountInformation {
    /**
     * Held only in memory; saveBankSpecificInfo does not store it.
     */
    private Double interestRate;

    private BigDecimal intersetAmount;

    /**
     * Written to the Konto meta entry "Anbieter" when set.
     */
    private String kindOfCard;

    public Double getInterestRate() {
        return interestRate;
    }

    public BigDecimal getIntersetAmount() {
        return intersetAmount;
    }

    public String getKindOfCard() {
        return kindOfCard;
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

    @Override
    protected void saveBankSpecificInfo(ProgressMonitor monitor) throws ApplicationException {
        // With no kind of card set, nothing is written and the monitor text is left unchanged.
        if (kindOfCard != null) {
            monitor.setStatusText(I18N.tr("SantanderWebAccountInformation.updateKindOfCard"));
            try {
                konto.setMeta("Anbieter", kindOfCard);
            } catch (RemoteException e) {
                Logger.error(I18N.tr("SantanderWebAccountInformation.updateKindOfCardFailed"), e);
                // The RemoteException is logged and rethrown as an ApplicationException, so a
                // failed write stops the save.
                throw new ApplicationException(I18N.tr("SantanderWebAccountInformation.updateKindOfCardFailed"), e);
            }
        }
    }
}
