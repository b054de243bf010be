/*
 * Holds the IBAN, BIC and luxTrustId gathered while a BCEE account is created, on top of the data
 * inherited from CreateInfo.
 */
package de.bravenor.mahoe.banks.bcee.assistant;

import de.bravenor.mahoe.assistant.CreateInfo;

/**
 * Data collected by the dialog for creating a BCEE account.
 */
public class BceeCreateInfo extends CreateInfo
{
    /**
     * Each field stays null until its setter runs, and the setters store values without checking
     * or trimming them.
     */
    private String iban;
    private String bic;
    private String luxTrustId;

    public String getIban()
    {
        return iban;
    }

    public String getLuxTrustId()
    {
        return luxTrustId;
    }

    public void setIban(final String iban)
    {
        this.iban = iban;
    }

    public void setBic(final String bic)
    {
        this.bic = bic;
    }

    public void setLuxTrustId(final String luxTrustId)
    {
        this.luxTrustId = luxTrustId;
    }
}
