package de.bravenor.mahoe.banks.bos.assistant;

import de.bravenor.mahoe.assistant.AbstractCreateAccountAssistant;
import de.bravenor.mahoe.assistant.CreateAccountException;
import de.bravenor.mahoe.banks.bos.BankOfScotland;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;

/**
 * Mahoe (Jameica Plugin) - BOS Create Account Assistent 
 * Assistent for createing a the BOS account and sets all the neccesary parameter
 * 
 * Assistent zum Anlegen eines BOS-Konten und setzen der notwendigen Konteneigenschaften.
 *
 */
public class BosCreateAccountAssistent extends AbstractCreateAccountAssistant<BosCreateInfo, BosCreateAccountDialog> {

    /* (non-Javadoc)
     * @see de.bravenor.mahoe.assistant.AbstractCreateAccountAssistant#getDialog()
     */
    @Override
    public BosCreateAccountDialog getDialog() throws CreateAccountException {
        // Each call creates a new dialog, so no input carries over between runs.
        return new BosCreateAccountDialog(); 
    }

    /* (non-Javadoc)
     * @see de.bravenor.mahoe.assistant.AbstractCreateAccountAssistant#setBankSpecificAccountParameter(de.willuhn.jameica.hbci.rmi.Konto, de.bravenor.mahoe.assistant.CreateInfo)
     */
    @Override
    protected void setBankSpecificAccountParameter(Konto account, BosCreateInfo info) throws RemoteException {
        // The BLZ is always the fixed Bank of Scotland value and is never taken from user input.
        account.setBLZ(BankOfScotland.BLZ);
        account.setKontonummer(info.getAccountNumber());
        // The sync jobs use the kundennummer field as the key for the password cache, so the login
        // must be stored here.
        account.setKundennummer(info.getLogin()); // Login für BankOfScotland, wir verwenden das Kundennummer-Feld
        // Bank of Scotland accounts have no sub-account, so this is set to an empty string.
        account.setUnterkonto(""); // Leerer Unterkontoname
    }

    /* (non-Javadoc)
     * @see de.bravenor.mahoe.assistant.AbstractCreateAccountAssistant#setBankSpecificMetaData(de.bravenor.mahoe.assistant.CreateInfo, de.willuhn.jameica.hbci.rmi.Konto)
     */
    @Override
    protected void setBankSpecificMetaData(BosCreateInfo info, Konto konto) throws RemoteException, ApplicationException {
        // nix zu tun hier
    }

}
