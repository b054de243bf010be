/*
 * Carries the TargoBank-specific input for account creation on top of CreateInfo: card account,
 * card number, provider name and login. The dialog fills it from user input, and the migrator
 * fills it from an existing account. The assistant and the migrator copy its values onto the
 * account and its meta data.
 */
package de.bravenor.mahoe.banks.targobank.assistant;

import de.bravenor.mahoe.assistant.CreateInfo;

public class TargoBankCreateInfo extends CreateInfo {
    /**
     * Stored as the Kartenkonto meta entry, which the migrator's comment calls the identifier of
     * the base account.
     */
    private String cardAccount;
    private String cardNumber;
    private String company;
    private String login;

    public String getCardAccount() {
        return cardAccount;
    }
    public String getCardNumber() {
        return cardNumber;
    }
    public String getCompany() {
        return company;
    }
    public String getLogin() {
        return login;
    }
    public void setCardAccount(String cardAccount) {
        this.cardAccount = cardAccount;
    }
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
    public void setCompany(String company) {
        this.company = company;
    }
    public void setLogin(String login) {
        this.login = login;
    }
}
