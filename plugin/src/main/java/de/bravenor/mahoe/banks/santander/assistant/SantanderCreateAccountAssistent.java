/*
 * Connects the general account creation flow to this bank. It supplies the dialog, then fills a
 * new account from the SantanderCreateInfo that the dialog filled in. The account type in that
 * info decides which meta values are written and how the account number is formed.
 */
package de.bravenor.mahoe.banks.santander.assistant;

import de.bravenor.mahoe.assistant.AbstractCreateAccountAssistant;
import de.bravenor.mahoe.assistant.CreateAccountException;
import de.bravenor.mahoe.banks.santander.SantanderBank;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;

/**
 * Implementierung des Assistenten um neue Konten anzulagen
 *
 */
public class SantanderCreateAccountAssistent extends
        AbstractCreateAccountAssistant<SantanderCreateInfo, SantanderCreateAccountDialog> {

    @Override
    public SantanderCreateAccountDialog getDialog() throws CreateAccountException {
        return new SantanderCreateAccountDialog();
    }

    @Override
    public void setBankSpecificMetaData(final SantanderCreateInfo info, final Konto konto)
            throws RemoteException, ApplicationException {
        konto.setMeta("Name der Bank", SantanderBank.NAME);

        // The dialog always sets the account type. GIRO gets version "3" and empty card fields.
        // Every other type is handled as a credit card and gets version "5".
        if (info.getAccountType()
                .equals(KontoType.GIRO)) {
            konto.setMeta("KtoVersion", SantanderBank.KTO_VER_GIRO);
            konto.setMeta("Kartennummer", "");
            konto.setMeta("Anbieter", "");
            konto.setMeta("Ausgleichsbuchung ?", "NEIN");
            konto.setMeta("Konto-ID der Buchung", "");
        } else {
            konto.setMeta("KtoVersion", SantanderBank.KTO_VER_KREDIT);
            konto.setMeta("Kartennummer", info.getKtoNummer());
            konto.setMeta("Anbieter", "");
            // isCreateClearing() returns a Boolean, and using it in a condition unboxes it. The
            // dialog always sets it from the checkbox.
            final String createClearing = info.isCreateClearing() ? "JA" : "NEIN";
            konto.setMeta("Ausgleichsbuchung ?", createClearing);
            // The clearing account ID is stored only when a clearing entry was chosen. The dialog
            // rejects that choice when no account is selected, so getClearingAccount() is not null
            // here.
            if (info.isCreateClearing()) {
                konto.setMeta("Konto-ID der Buchung", info.getClearingAccount()
                        .getID());
            }
        }
    }

    @Override
    protected void setBankSpecificAccountParameter(final Konto account,
            final SantanderCreateInfo info) throws RemoteException {
        String accountNbr;

        if (info.getAccountType()
                .equals(KontoType.GIRO)) {
            accountNbr = info.getKtoNummer();
        } else {
            // Kreditkarte: ein Teil der Kartennummer dient als Kontonummer
            accountNbr = info.getKtoNummer()
                    .substring(6, 15);
        }

        account.setBLZ(SantanderBank.BLZ);
        account.setKontonummer(accountNbr);
        // The login ID is stored as the customer number.
        account.setKundennummer(info.getLogin());
        account.setUnterkonto("");
    }
}
