/*
 * Backs the Santander settings dialog. A SantanderCreateInfo (ktoInfo) serves as the working
 * model: it is filled from an account's meta entries whenever the account selection changes, and
 * its values are written back as meta entries when the user saves. The inputs are created lazily
 * by their getters and cached in fields, so handleAccountChanged, validateData and speichern all
 * work on the same widgets. The account type decides which inputs are editable. Giro locks the
 * card number and the clearing checkbox, credit cards unlock them, and every other type locks all
 * card fields. The clearing checkbox drives the enabled state of the clearing-account picker
 * through handleCreateTransaction.
 */
package de.bravenor.mahoe.gui.controller;

import de.bravenor.mahoe.banks.santander.assistant.SantanderCreateInfo;
import de.bravenor.mahoe.banks.santander.web.SantanderBankEnum;
import de.bravenor.mahoe.utils.DebitCardValidator;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.jameica.gui.input.CheckboxInput;
import de.willuhn.jameica.gui.input.TextInput;
import de.willuhn.jameica.hbci.gui.filter.KontoFilter;
import de.willuhn.jameica.hbci.gui.input.KontoInput;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJobSepaUeberweisung;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Der Controller für den Settings-Dialog der SantanderBank.
 * 
 */
public class SantanderSettingsController extends AbstractSettingsController<SantanderCreateInfo> 
implements SettingsController {
    
    private transient TextInput bankTyp;
    private transient TextInput cardNumber;
    /**
     * The checkbox chooses whether a clearing booking is made. Through handleCreateTransaction,
     * the picker below is enabled only while the box is ticked.
     */
    private transient CheckboxInput createClearing;
    private transient KontoInput clearingAccount;
    
    /**
     * Standard-Konstruktor.
     */
    public SantanderSettingsController() {
        super("31010833", new SantanderCreateInfo());
        setDisplayAccountType(true);

        /* Zur Initialisierung der Inputfelder */
        ktoInfo.setBankType(null);
        // Empty strings are used so the lazily created text inputs start blank. Bank type, account
        // type and clearing account stay null until an account is selected.
        ktoInfo.setComment("");
        ktoInfo.setDescription("");
        ktoInfo.setKtoNummer("");
        ktoInfo.setAccountType(null);
        ktoInfo.setLogin("");
        ktoInfo.setOwner("");
        ktoInfo.setCreateClearing(false);
        ktoInfo.setClearingAccount(null);
        ktoInfo.setOwner("");
    }
    
    /**
     * Bankname, nicht editierbar, nur Anzeige des aktuellen Wertes
     */
    public TextInput getBankTyp() {
        if (bankTyp == null) {
            bankTyp = new TextInput("");
            bankTyp.setEnabled(false);
            // Without a bank type the field stays empty. The field is disabled, so it only ever
            // displays a value.
            if (ktoInfo.getBankType() != null) {
                bankTyp.setValue(ktoInfo.getBankType().getBankName());
            }
        }
        return bankTyp;
    }
    
    /**
     * Kartennummer
     */
    public TextInput getCardNumber() {
        if (cardNumber == null) {
            cardNumber = new TextInput("");
            if (StringUtils.isNotEmpty(ktoInfo.getKtoNummer())) {
                cardNumber.setValue(ktoInfo.getKtoNummer());
            }
            // The provider (owner) is shown as the field's comment. Setting an empty string
            // otherwise makes sure no old comment stays visible.
            if (StringUtils.isNotEmpty(ktoInfo.getOwner())) {
                cardNumber.setComment(ktoInfo.getOwner());
            }
            else {
                cardNumber.setComment("");
            }
        }
        return cardNumber;
    }
    
    /**
     * Auswahl eines Clearing-Kontos.
     */
    public KontoInput getClearingAccount() {
        if (clearingAccount == null) {
            // The picker starts from the model's clearing account, which is null until an account
            // with a stored clearing ID has been selected.
            Konto konto = ktoInfo.getClearingAccount();
            try {
                // The offered accounts are restricted by a KontoFilter built for the SEPA transfer
                // job class.
                KontoFilter ktoFilter = KontoFilter.createForeign(SynchronizeJobSepaUeberweisung.class);
                clearingAccount = new KontoInput(konto, ktoFilter);
            } catch (RemoteException e) {
                Logger.error(I18N.tr("SantanderSettingsController.createAccountListFailed"), e);
            }
        }
        // The enabled state is reapplied on every call, and it comes from the model's flag, not
        // from the checkbox. The checkbox value reaches the model only when validateData copies
        // it.
        if (ktoInfo.isCreateClearing()) {
            clearingAccount.enable();
        }
        else {
            clearingAccount.disable();
        }
        return clearingAccount;
    }
    
    /**
     * Ausgleichsbuchung durchführen ?
     */
    public CheckboxInput getCreateClearing() {
        if (createClearing == null) {
            Logger.debug("createClearing: " + ktoInfo.isCreateClearing());
            createClearing = new CheckboxInput(ktoInfo.isCreateClearing());
            createClearing.addListener(new Listener() {
                @Override
                public void handleEvent(Event event) {
                    // Ticking or unticking the box immediately enables or disables the
                    // clearing-account picker. The model itself is updated only on save.
                    handleCreateTransaction();
                }
            });
        }
        return createClearing;
    }
    
    /**
     * Aktuelle Eingaben speichern, der Benutzer klickt auf OK.
     */
    @Override
    public void speichern() {
        // The download period is copied into the model before validation, so the value written to
        // the meta entry below is the one from the dialog.
        ktoInfo.setStatementsMaxDaysBack((Integer) this.statementsMaxDaysBack.getValue());

        // Im Dialog erfasste Daten gegen die Bankrahmenbedingungen prüfen
        Boolean testsOK = this.validateData();
        
        if (testsOK) {        
            // If no account is selected, nothing is stored and no message is shown.
            final Konto konto = (Konto) getKonto().getValue();
            if (konto == null) {
                return;
            }
            try {
                // For giro accounts the card-related meta entries are cleared and the clearing
                // flag is set to NEIN. Every other type writes the card number and clearing data
                // from the model.
                if (ktoInfo.getAccountType().equals(KontoType.GIRO)) {
                    konto.setMeta("Kartennummer", "");
                    konto.setMeta("Anbieter", "");
                    konto.setMeta("Ausgleichsbuchung ?", "NEIN");
                    konto.setMeta("Konto-ID der Buchung", "");
                    
                }
                else {
                    konto.setMeta("Kartennummer", ktoInfo.getKtoNummer());
                    // Utils converts the flag to the yes/no string that handleAccountChanged later
                    // reads back with getBooleanFromYesNoString.
                    final String myCreateClearing = Utils.getYesNoStringFromBoolean(ktoInfo.isCreateClearing());
                    konto.setMeta("Ausgleichsbuchung ?", myCreateClearing);
                    if (ktoInfo.isCreateClearing()) {
                        // The clearing account is stored by its ID. For credit cards, validateData
                        // has already rejected a ticked box without a chosen account.
                        konto.setMeta("Konto-ID der Buchung", ktoInfo.getClearingAccount().getID());
                    }
                    else {
                        konto.setMeta("Konto-ID der Buchung", "");
                    }
                }
                // The period is written for every account type. For example, 90 is stored as the
                // string "90".
                final String downloadPeriod = Integer.toString(ktoInfo.getStatementsMaxDaysBack());
                konto.setMeta("Abrufzeitraum Kontoauszuege", downloadPeriod); 
    
                final String msg = I18N.tr("SettingsController.settingsSaved");
                Logger.info(msg);
                // The success message uses status type 2, while both failure paths in this class
                // use type 1.
                final StatusBarMessage msgUser = new StatusBarMessage(msg, 2);
                Application.getMessagingFactory().sendMessage(msgUser);
            }
            catch (RemoteException e) {
                Logger.error(I18N.tr("SettingsController.saveSettingsFailedLog"), e);
                final String msg = I18N.tr("SettingsController.saveSettingsFailedMsg");
                final StatusBarMessage msgUser = new StatusBarMessage(msg, 1);
                Application.getMessagingFactory().sendMessage(msgUser);
            }
        }
    }
    
    /**
     * Wird immer dann aufgerufen, wenn sich das ausgewählte Konto ändert.
     */
    @Override
    protected void handleAccountChanged(final Event event) {
        
        // Only selection events reload the model. Any other event type leaves both the dialog and
        // the model unchanged.
        if (event.type != SWT.Selection) {
            return;
        }
        
        final Konto konto = (Konto) account.getValue();
        
        // These values are cleared on every selection, so values from the previously selected
        // account never carry over.
        ktoInfo.setComment("");
        ktoInfo.setDescription("");
        ktoInfo.setLogin("");
        ktoInfo.setOwner("");

        // With no account, the model falls back to SONSTIGE, which the switch below handles by
        // disabling all card fields.
        if (konto == null) {
            ktoInfo.setBankType(null);
            ktoInfo.setAccountType(KontoType.SONSTIGE);
            ktoInfo.setKtoNummer("");
            ktoInfo.setStatementsMaxDaysBack(0);
        }
        else {
            try {
                ktoInfo.setBankType(SantanderBankEnum.find(konto));
                ktoInfo.setKtoNummer(konto.getMeta("Kartennummer", ""));
                ktoInfo.setAccountType(KontoType.find(konto.getAccountType()));
                ktoInfo.setOwner(konto.getMeta("Anbieter", ""));
                // A missing meta entry defaults to "90", which gives a period of 90 days.
                final int statmMaxDaysBack = Integer.parseInt(konto.getMeta("Abrufzeitraum Kontoauszuege", "90"));
                ktoInfo.setStatementsMaxDaysBack(statmMaxDaysBack); 
                // The stored account ID, empty by default, is resolved to an account through
                // Utils.getKonto.
                final Konto myClearingAccount = Utils.getKonto(konto.getMeta("Konto-ID der Buchung", ""));
                ktoInfo.setClearingAccount(myClearingAccount); // Clearing-Account, für die Durchfuehrung einer Ausgleichsbuchung
                // The stored value is upper-cased with German rules before parsing, so a stored
                // "nein" is read the same way as "NEIN".
                ktoInfo.setCreateClearing(Utils.getBooleanFromYesNoString(
                        konto.getMeta("Ausgleichsbuchung ?", "NEIN").toUpperCase(Locale.GERMAN)
                        ));  
            }
            catch (RemoteException e) {
                final String msg = I18N.tr("SantanderSettingsController.readAccountSettingsFailed");
                Logger.error(msg, e);
                final StatusBarMessage msgUser = new StatusBarMessage(msg, 1);
                Application.getMessagingFactory().sendMessage(msgUser);
            }
        }

        // Felder mit den Werten aus dem Konto fuellen
        if (ktoInfo.getBankType() == null) {
            getBankTyp().setValue("");
        } 
        else {
            getBankTyp().setValue(ktoInfo.getBankType().getBankName());
        }
        getKontoTyp().setValue(ktoInfo.getAccountType().getName());
        
        // When statements are not supported, the period is forced to 0 and locked.
        getSavePDF().setValue(this.supportsStatements());
        if (this.supportsStatements()) {
            getStatementMaxDaysBack().setValue(ktoInfo.getStatementsMaxDaysBack());
            getStatementMaxDaysBack().enable();
        }
        else {
            getStatementMaxDaysBack().setValue(0);
            getStatementMaxDaysBack().disable();
        }
        
        // The checkbox and the picker are set from the model before the switch, so
        // handleCreateTransaction sees the freshly loaded flag.
        getCreateClearing().setValue(ktoInfo.isCreateClearing());
        getClearingAccount().setValue(ktoInfo.getClearingAccount());
        switch(ktoInfo.getAccountType()) {
        case GIRO: 
            this.getCardNumber().disable();
            this.getCreateClearing().disable();
            // The picker's enabled state is re-evaluated from the checkbox value just set. This
            // happens even though the checkbox itself is now disabled, so a giro account with a
            // stored clearing flag still shows an enabled picker.
            handleCreateTransaction();
            break;
        case KREDITKARTE:
            getCardNumber().enable();
            // The card number and the provider comment are refreshed only here. For giro accounts,
            // the disabled field keeps its previous text.
            getCardNumber().setValue(ktoInfo.getKtoNummer());
            getCardNumber().setComment(ktoInfo.getOwner());
            this.getCreateClearing().enable();
            handleCreateTransaction();
            break;
        default: // Alle anderen Kontoarten sind zurzeit nicht unterstuetzt
            disableAll();
            break;
        }
    }
    
    /**
     * Alles deaktivieren
     */
    private void disableAll() {
        this.getCardNumber().disable();
        this.getCreateClearing().disable();
        this.getClearingAccount().disable();
    }
    
    /**
     * Behandelt die Ausgleichsbuchung
     */
    private void handleCreateTransaction() {
        // The cast relies on the checkbox holding a Boolean, as it was created with one in
        // getCreateClearing.
        if ((Boolean) this.getCreateClearing().getValue()) {
            Logger.debug("Enable clearingAccount Fields");
            this.getClearingAccount().enable();
        }
        else {
            Logger.debug("Disable clearingAccount Fields");
            this.getClearingAccount().disable();
        }
    }
   
    /**
     * Prüft die Benutzereinstellungen, ob sie für eine Übernahme geeignet sind.
     * 
     * @return true, wenn die Benutzereinstellungen geeignet sind.
     */
    private Boolean validateData() {
        boolean testsOK = true;
        
        // Only credit cards are checked. For all other types, the model keeps what
        // handleAccountChanged loaded, and the method returns true.
        if (KontoType.KREDITKARTE.equals(ktoInfo.getAccountType())) {
            // These lines read the cached fields directly rather than going through the getters,
            // so the view must have created these inputs before save is called.
            this.ktoInfo.setCreateClearing((Boolean) this.createClearing.getValue());
            this.ktoInfo.setClearingAccount((Konto) this.clearingAccount.getValue());
            this.ktoInfo.setKtoNummer((String) this.cardNumber.getValue());
            
            // Ist die Kartennummer gueltig ?
            if (!DebitCardValidator.isValidateCardNumber(ktoInfo.getKtoNummer())) {
                final String msg = I18N.tr("SantanderSettingsController.wrongCreditCardNumber");
                final StatusBarMessage msgUser = new StatusBarMessage(msg, 1);
                Application.getMessagingFactory().sendMessage(msgUser);
                testsOK = false;
            }
        
            // Ausgleichskonto vorhanden ?
            if (ktoInfo.isCreateClearing() && !(ktoInfo.getClearingAccount() instanceof Konto)) {
                final String msg = I18N.tr("SantanderSettingsController.provideClearingAccount");
                final StatusBarMessage msgUser = new StatusBarMessage(msg, 1);
                Application.getMessagingFactory().sendMessage(msgUser);
                testsOK = false;
            }
        }
        
        return testsOK;
    }
    
}
