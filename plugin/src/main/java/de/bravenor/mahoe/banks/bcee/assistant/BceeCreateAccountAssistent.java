/*
 * Turns the data entered in the BCEE dialog into account fields: getDialog supplies a fresh dialog
 * on each call, and setBankSpecificAccountParameter fills the Konto from the BceeCreateInfo it
 * returned, fixing BLZ and BIC to constants so the job provider, which matches on that BIC,
 * recognises the account.
 */
package de.bravenor.mahoe.banks.bcee.assistant;

import de.bravenor.mahoe.assistant.AbstractCreateAccountAssistant;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;

/**
 * Assistant for the creation of accounts of the BCEE.
 */
public final class BceeCreateAccountAssistent
    extends AbstractCreateAccountAssistant<BceeCreateInfo, BceeCreateAccountDialog>
{
    @Override
    public BceeCreateAccountDialog getDialog()
    {
        return new BceeCreateAccountDialog();
    }

    @Override
    public void setBankSpecificMetaData(final BceeCreateInfo info, final Konto konto)
        throws RemoteException, ApplicationException
    {
    }

    @Override
    protected void setBankSpecificAccountParameter(final Konto account, final BceeCreateInfo info)
        throws RemoteException
    {
        account.setBLZ("001");
        // The account number is the IBAN's last eight characters, e.g. an IBAN ending in 12345678
        // yields 12345678; an IBAN shorter than eight characters makes substring throw.
        account.setKontonummer(info.getIban().substring(info.getIban().length() - 8)); // Letzte acht Zeichen der IBAN
        account.setKundennummer(info.getLuxTrustId());
        account.setIban(info.getIban());
        account.setBic("BCEELULLXXX");
        account.setUnterkonto("");
    }
}
