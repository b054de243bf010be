/*
 * Turns the dialog input into a Santander account: getDialog() supplies the form,
 * setBankSpecificAccountParameter() fills BLZ, account number, customer number and sub-account,
 * and setBankSpecificMetaData() writes the bank variant, KtoVersion and the card and clearing meta
 * values. Giro and credit-card accounts differ in both steps.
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
 * Anlegen-Assistent für ein Santander-Konto.
 */
public class SantanderCreateAccountAssistent
        extends AbstractCreateAccountAssistant<SantanderCreateInfo, SantanderCreateAccountDialog> {

    /**
     * Erzeugt einen Anlegen-Dialog für ein Santander-Konto.
     */
    @Override
    public SantanderCreateAccountDialog getDialog() throws CreateAccountException {
        return new SantanderCreateAccountDialog();
    }

    /**
     * Setzt die bankspezifischen Metadaten für dieses Konto.
     */
    @Override
    public void setBankSpecificMetaData(SantanderCreateInfo info, Konto konto) throws RemoteException, ApplicationException {
        konto.setMeta("Name der Bank", info.getBankType().getIdString());
        // Giro accounts start at KtoVersion "1" with empty card and clearing values; credit cards
        // start at "4" and keep the full card number as Kartennummer.
        if (info.getAccountType().equals(KontoType.GIRO)) {
            konto.setMeta("KtoVersion", SantanderBank.KTO_VER_GIRO);
            konto.setMeta("Kartennummer", "");
            konto.setMeta("Anbieter", "");
            konto.setMeta("Ausgleichsbuchung ?", "NEIN");
            konto.setMeta("Konto-ID der Buchung", "");
        } else {
            konto.setMeta("KtoVersion", SantanderBank.KTO_VER_KREDIT);
            konto.setMeta("Kartennummer", info.getKtoNummer());
            konto.setMeta("Anbieter", "");
            String createClearing = info.isCreateClearing() ? "JA" : "NEIN";
            konto.setMeta("Ausgleichsbuchung ?", createClearing);
            // The account ID is written only when clearing is chosen; prepareData() in the dialog
            // fails when clearing is ticked without a clearing account.
            if (info.isCreateClearing()) {
                konto.setMeta("Konto-ID der Buchung", info.getClearingAccount().getID());
            }
        }
    }

    /**
     * Füllt die santanderspezifischen Parameter des Kontoobjekts gemäß den Eingaben des Nutzers.
     */
    @Override
    protected void setBankSpecificAccountParameter(Konto account, SantanderCreateInfo info) throws RemoteException {
        String accountNbr;

        // For credit cards the account number is the nine characters at indices 6 to 14 of the
        // card number: "1234567890123456" gives "789012345"; a number shorter than 15 characters
        // throws StringIndexOutOfBoundsException.
        if (info.getAccountType().equals(KontoType.GIRO)) {
            accountNbr = info.getKtoNummer();
        } else {
            // Kreditkarte: Kontonummer ist ein Ausschnitt der Kartennummer
            accountNbr = info.getKtoNummer().substring(6, 15);
        }

        account.setBLZ(SantanderBank.BLZ);
        account.setKontonummer(accountNbr);
        // The login doubles as customer number, and the sub-account is left empty, as
        // migrateAccount() also does for migrated accounts.
        account.setKundennummer(info.getLogin());
        account.setUnterkonto("");
    }

}
