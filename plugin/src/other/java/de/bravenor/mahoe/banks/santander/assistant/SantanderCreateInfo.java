/*
 * Plain holder that carries the Santander-specific dialog input, next to the base CreateInfo
 * fields, from SantanderCreateAccountDialog to the create assistant; no getter or setter validates
 * or converts anything.
 */
package de.bravenor.mahoe.banks.santander.assistant;

import de.bravenor.mahoe.assistant.CreateInfo;
import de.bravenor.mahoe.banks.santander.web.SantanderBankEnum;
import de.willuhn.jameica.hbci.rmi.Konto;

/**
 * Auf diesem Bean-Objekt werden alle benötigten Parameter für die Eröffnung eines neuen Santander-Kontos vom Nutzer gesammelt.
 */
public class SantanderCreateInfo extends CreateInfo {

    private SantanderBankEnum bankType;

    private Konto clearingAccount;

    /**
     * Wrapper type: stays null until setCreateClearing() is called, and callers that unbox it need
     * it set.
     */
    private Boolean createClearing;

    /**
     * Account number for savings accounts, or the full card number for credit cards.
     */
    private String ktoNummer;

    private String login;

    public SantanderBankEnum getBankType() {
        return bankType;
    }

    public Konto getClearingAccount() {
        return clearingAccount;
    }

    public String getKtoNummer() {
        return ktoNummer;
    }

    public String getLogin() {
        return login;
    }

    public Boolean isCreateClearing() {
        return createClearing;
    }

    public void setBankType(SantanderBankEnum bankType) {
        this.bankType = bankType;
    }

    public void setClearingAccount(Konto clearingAccount) {
        this.clearingAccount = clearingAccount;
    }

    public void setCreateClearing(Boolean createClearing) {
        this.createClearing = createClearing;
    }

    public void setKtoNummer(String ktoNummer) {
        this.ktoNummer = ktoNummer;
    }

    public void setLogin(String login) {
        this.login = login;
    }

}
