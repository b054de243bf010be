/*
 * Supplies the creation dialog for TargoBank credit card accounts and fills in the bank-specific
 * parts of the new account. setBankSpecificAccountParameter writes the fixed bank code, the shared
 * account number and IBAN, and the user's login. setBankSpecificMetaData stores the provider, card
 * number and card account under the same meta keys the migrator uses.
 */
package de.bravenor.mahoe.banks.targobank.assistant;

import de.bravenor.mahoe.assistant.AbstractCreateAccountAssistant;
import de.bravenor.mahoe.assistant.CreateAccountException;
import de.bravenor.mahoe.banks.targobank.TargoBank;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;

public final class TargoBankCreateAccountAssistent extends AbstractCreateAccountAssistant<TargoBankCreateInfo, TargoBankCreateAccountDialog> {

    @Override
    public TargoBankCreateAccountDialog getDialog() throws CreateAccountException {
        // Every call returns a new dialog.
        return new TargoBankCreateAccountDialog();
    }

    @Override
    public void setBankSpecificMetaData(TargoBankCreateInfo info, Konto konto) throws RemoteException, ApplicationException {
        konto.setMeta("Anbieter", info.getCompany());
        konto.setMeta("Kartennummer", info.getCardNumber());
        konto.setMeta("Kartenkonto", info.getCardAccount());
    }

    @Override
    protected void setBankSpecificAccountParameter(Konto account, TargoBankCreateInfo info) throws RemoteException {
        account.setBLZ(TargoBank.BLZ);
        account.setKontonummer(TargoBank.KK_KTO);
        account.setKundennummer(info.getLogin());// steht bei Targo auf der Homepage im Feld Kunden-id/Login
        account.setIban(TargoBank.KK_IBAN);
        // The sub-account stays empty; the provider is kept in the Anbieter meta entry instead.
        account.setUnterkonto("");
    }
}
