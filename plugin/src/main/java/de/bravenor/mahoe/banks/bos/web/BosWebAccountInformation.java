/*
 * Adds one bank-specific value, the interest accrued up to today, to the general web account
 * information, with a plain getter and setter. Saving bank-specific data is a no-op, so this class
 * persists nothing extra.
 */
package de.bravenor.mahoe.banks.bos.web;

import de.bravenor.mahoe.web.AbstractWebAccountInformation;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.math.BigDecimal;

/**
 * Erweiterung der Klasse AbstractWebAccountInformation für Bank-of-Scotland-spezifische Daten.
 */
public class BosWebAccountInformation extends AbstractWebAccountInformation {

    /**
     * Bis heute aufgelaufene Zinsen.
     */
    private BigDecimal interestTillToday;

    /**************************************************************************************
     *
     * Getter / Setter
     *
     **************************************************************************************
     */

    public BigDecimal getInteresTillToday() {
        // Stays null until the setter is called. Nothing in this class sets it.
        return interestTillToday;
    }

    /**
     * Stores the reference as given. Null is accepted and simply replaces any earlier value.
     */
    public void setInteresTillToday(final BigDecimal interestTillToday) {
        this.interestTillToday = interestTillToday;
    }

    /********************************************************************************************
     *
     * sonstige exportierte Funktionen
     *
     ********************************************************************************************
     */

    @Override
    protected void saveBankSpecificInfo(final ProgressMonitor monitor) throws ApplicationException {
        // nothing to do
    }
}
