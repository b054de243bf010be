/*
 * Carries what the create-account dialog collects for one building-society account: the account
 * chosen from the website data, the customer number and two password flags. Most getters derive
 * their value from the chosen account and so need setAccount to have been called first.
 */
package de.bravenor.mahoe.banks.bsh.assistant;

import de.bravenor.mahoe.assistant.CreateInfo;
import de.bravenor.mahoe.banks.bsh.SchwaebischHall;
import de.bravenor.mahoe.banks.bsh.json.Account;

/**
 * Values are filled in by BshCreateAccountDialog.prepareData.
 */
public class BshCreateInfo extends CreateInfo {

    private Account account;
    /**
     * Should password always be asked.
     */
    private boolean alwaysAskForPW;
    /**
     * Should pw be shown for debugging.
     */
    private boolean debugShowPW;
    /**
     * Customer number (Bausparer Nummer).
     */
    private String kdNummer;

    public Account getAccount() {
        return account;
    }

    /**
     * Fixed bank constant that does not depend on the chosen account.
     */
    public String getBlzDz() {
        return SchwaebischHall.BLZ_DZ;
    }

    /**
     * Like the other account-based getters, this throws a NullPointerException while no account is
     * set.
     */
    public String getBsn() {
        return account.getBsn();
    }

    public String getCoreId() {
        return account.getCoreId();
    }

    public String getKdNummer() {
        return kdNummer;
    }

    /**
     * Contract letter and contract number are joined with no separator. For example, "A" and "123"
     * give "A123".
     */
    public String getLetterNumber() {
        return account.getContractLetter() + account.getContractNumber();
    }

    public String getVtn() {
        return account.getVtn();
    }

    public boolean isAlwaysAskForPW() {
        return alwaysAskForPW;
    }

    public boolean isDebugShowPW() {
        return debugShowPW;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setAlwaysAskForPW(boolean alwaysAskForPW) {
        this.alwaysAskForPW = alwaysAskForPW;
    }

    public void setDebugShowPW(boolean debugShowPW) {
        this.debugShowPW = debugShowPW;
    }

    public void setKdNummer(String kdNummer) {
        this.kdNummer = kdNummer;
    }



}
