/*
 * Backs the TargoBank settings dialog, whose only stored setting is the statement download period.
 * handleAccountChanged loads the period from the selected account's meta entry into the
 * TargoBankCreateInfo model and shows it in the period input. speichern copies the input back into
 * the model, validates it, and writes it to the account's meta entry. An empty input is mapped to
 * -1, so validateData can reject it.
 */
package de.bravenor.mahoe.gui.controller;

import de.bravenor.mahoe.banks.targobank.assistant.TargoBankCreateInfo;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * Der Controller für den Settings-Dialog der TargoBank.
 * 
 */
public class TargoBankSettingsController extends AbstractSettingsController<TargoBankCreateInfo> {
    
    /**
     * Standard-Konstruktor.
     */
    public TargoBankSettingsController() {
        super("30020900", new TargoBankCreateInfo());

        /* Zur Initialisierung der Inputfelder */
        ktoInfo.setComment("");
        // Empty strings keep the lazily built text inputs blank, and the account type stays null.
        ktoInfo.setDescription("");
        ktoInfo.setAccountType(null);
        ktoInfo.setLogin("");
        ktoInfo.setOwner("");
        ktoInfo.setOwner("");
    }
    
    /**
     * Aktuelle Eingaben speichern, der Benutzer klickt auf OK.
     */
    @Override
    public void speichern() {
        // An empty period input becomes -1, a marker value that validateData treats as "not
        // given". For example, a blank field yields -1 and the save is refused.
        if (statementsMaxDaysBack.getValue() == null) {
            this.ktoInfo.setStatementsMaxDaysBack(-1);
        }
        else {
            this.ktoInfo.setStatementsMaxDaysBack(
                (Integer)this.statementsMaxDaysBack.getValue()
            );
        }

        // Im Dialog erfasste Daten gegen die Bankrahmenbedingungen prüfen
        Boolean testsOK = this.validateData();
        
        if (testsOK) {        
            // The selected account receives only the period. No other meta entry is touched here.
            final Konto konto = (Konto) getKonto().getValue();
            try {
                // For example, a period of 30 is stored as the string "30".
                final String downloadPeriod = Integer.toString(ktoInfo.getStatementsMaxDaysBack());
                konto.setMeta("Abrufzeitraum Kontoauszuege", downloadPeriod); 
    
                final String msg = I18N.tr("SettingsController.settingsSaved");
                Logger.info(msg);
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
        
        // Only selection events reload the period. Any other event type leaves both the dialog and
        // the model unchanged.
        if (event.type != SWT.Selection) {
            return;
        }
        
        final Konto konto = (Konto) account.getValue();
        
        // These values are cleared on every selection, so values from the previous account never
        // carry over.
        ktoInfo.setComment("");
        ktoInfo.setDescription("");
        ktoInfo.setLogin("");
        ktoInfo.setOwner("");

        // With no account selected, the model keeps its previous period, and the inputs below are
        // still refreshed from it.
        if (konto != null) {
            try {
                // A missing meta entry defaults to "90", which gives a period of 90 days.
                final int statmMaxDaysBack = Integer.parseInt(konto.getMeta("Abrufzeitraum Kontoauszuege", "90"));
                ktoInfo.setStatementsMaxDaysBack(statmMaxDaysBack); 
            }
            catch (RemoteException e) {
                final String msg = I18N.tr("SettingsController.readAccountSettingsFailed");
                Logger.error(msg, e);
                final StatusBarMessage msgUser = new StatusBarMessage(msg, 1);
                Application.getMessagingFactory().sendMessage(msgUser);
            }
        }

        // Diese Dinge muessen wir auf jeden Fall setzen. 
        getSavePDF().setValue(this.supportsStatements());
        // When statements are supported, the model's period is shown and can be edited. Otherwise
        // the input is set to 0 and locked, which still passes validation because only negative
        // values fail.
        if (this.supportsStatements()) {
            getStatementMaxDaysBack().setValue(ktoInfo.getStatementsMaxDaysBack());
            getStatementMaxDaysBack().enable();
        }
        else {
            getStatementMaxDaysBack().setValue(0);
            getStatementMaxDaysBack().disable();
        }
    }
   
    /**
     * Prüft die Benutzereinstellungen, ob sie für eine Übernahme geeignet sind.
     * 
     * @return true, wenn die Benutzereinstellungen geeignet sind.
     */
    private boolean validateData() {
        boolean testsOK = true;
        
        // Downloadzeitraum angegeben ?
        if (ktoInfo.getStatementsMaxDaysBack() < 0) {
            final String msg = I18N.tr("TargoBankSettingsController.downloadRangeNotGivenMsg");
            final StatusBarMessage msgUser = new StatusBarMessage(msg, 1);
            Application.getMessagingFactory().sendMessage(msgUser);
            statementsMaxDaysBack.setComment(I18N.tr("TargoBankSettingsController.downloadRangeNotGivenComment"));
            testsOK = false;
        }        
        
        return testsOK;
    }
    
}
