package de.bravenor.mahoe.banks.bcee.web;

import de.bravenor.mahoe.web.AbstractWebAccountInformation;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.math.BigDecimal;

/**
 * BCEE specific details to an account, in addition to what is provided by
 * {@link AbstractWebAccountInformation}.
 */
public class BceeWebAccountInformation extends AbstractWebAccountInformation
{

    /**
     * Credit limit for the account in {@link BceeWebAccountInformation#currency}.
     */
    private Double creditLimit;

    /**
     * Currency of the amounts for this account.
     */
    private String currency;

    /**
     * Interest rate for the account, if any.
     */
    private Double interestRate;

    /**
     * Null until set. The synchronise job then stores an available amount of zero.
     */
    public Double getCreditLimit()
    {
        return creditLimit;
    }

    public String getCurrency()
    {
        return currency;
    }

    public Double getInterestRate()
    {
        return interestRate;
    }

    /**
     * Set the credit limit for this account and, if a saldo is known, update
     * the available amount.
     *
     * @param creditLimit
     *            The new credit limit for this account.
     */
    public void setCreditLimit(final Double creditLimit)
    {
        this.creditLimit = creditLimit;
        if (getSaldo() != null)
        {
            final BigDecimal available = BigDecimal.ZERO.max(getSaldo().add(BigDecimal.valueOf(creditLimit.doubleValue())));
            setSaldoAvailable(available);
        }
    }

    /**
     * Set the currency used for any given amounts.
     *
     * @param currency
     *            The currency of the amounts.
     */
    public void setCurrency(final String currency)
    {
        this.currency = currency;
    }

    /**
     * Set the interest rate for this account.
     *
     * @param interestRate
     *            The interest rate as a double.
     */
    public void setInterestRate(final double interestRate)
    {
        // The primitive is boxed, so the rate is never null after this call.
        this.interestRate = interestRate;
    }

    @Override
    protected void saveBankSpecificInfo(final ProgressMonitor monitor) throws ApplicationException
    {
    }
}
