/*
 * Holds the account number and login gathered while a BOS account is created, in addition to the
 * inherited CreateInfo data.
 */
package de.bravenor.mahoe.banks.bos.assistant;

import de.bravenor.mahoe.assistant.CreateInfo;

/**
 * Daten, die der Dialog zum Anlegen eines BOS-Kontos sammelt.
 */
public class BosCreateInfo extends CreateInfo {
    /**
     * Both fields stay null until set, and the setters store values as given.
     */
    private String accountNumber;
    private String login;

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getLogin() {
        return login;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setLogin(String login) {
        this.login = login;
    }
}
