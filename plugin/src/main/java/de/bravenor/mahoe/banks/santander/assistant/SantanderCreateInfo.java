package de.bravenor.mahoe.banks.santander.assistant;

import de.bravenor.mahoe.assistant.CreateInfo;
import de.willuhn.jameica.hbci.rmi.Konto;

/**
 * Data-Klasse um alle Daten zu speichern, die fuer den Assistenten zum
 * erstellen eines Kontos notwendig sind
 *
 */
public class SantanderCreateInfo extends CreateInfo {
    /**
     * All fields stay null until set. The dialog fills them in prepareData().
     */
    private Konto clearingAccount;
    /**
     * This is a boxed type, so isCreateClearing() returns null if nothing was set. Unboxing that
     * null value throws.
     */
    private Boolean createClearing;
    /**
     * Holds either the giro account number or the full card number, depending on the account type.
     */
    private String ktoNummer;
    private String login;

    /**
     * Liefert das Girokonto, falls eine Ausgleichsbuchung vorhanden sein soll
     * @return Das Girokonto
     */
    public Konto getClearingAccount() {
        return clearingAccount;
    }

    /**
     * Liefert die Kontonummer bzw. Nummer der Kreditkarte
     *
     * @return Kontonummer
     */
    public String getKtoNummer() {
        return ktoNummer;
    }

    /**
     * Liefert die Login ID
     *
     * @return Login ID
     */
    public String getLogin() {
        return login;
    }

    /**
     * Liefert ob eine Ausgleichsbuchung erstellt werden soll
     *
     * @return <code>true</code>, falls eine Ausgleichsbuchung erstellt werden
     *         soll
     */
    public Boolean isCreateClearing() {
        return createClearing;
    }

    /**
     * Setzt das Girokonto, falls eine Ausgleichsbuchung vorhanden sein soll
     *
     * @param clearingAccount Das Girokonto
     */
    public void setClearingAccount(final Konto clearingAccount) {
        this.clearingAccount = clearingAccount;
    }

    /**
     * Setzt ob eine Ausgleichsbuchung erzeugt werden soll
     *
     * @param createClearing
     *                <code>true</code>, wenn eine Ausgleichsbuchung
     *                durchgef√ºhrt werden soll
     */
    public void setCreateClearing(final Boolean createClearing) {
        this.createClearing = createClearing;
    }

    /**
     * Setzt die Kontonummer bzw. Nummer der Kreditkarte
     *
     * @param ktoNummer
     *                  Die Kontonummer bzw. Nummer der Kreditkarte
     */
    public void setKtoNummer(final String ktoNummer) {
        this.ktoNummer = ktoNummer;
    }

    /**
     * Setzt die Login ID
     *
     * @param login
     *                Die Login ID
     */
    public void setLogin(final String login) {
        this.login = login;
    }

}
