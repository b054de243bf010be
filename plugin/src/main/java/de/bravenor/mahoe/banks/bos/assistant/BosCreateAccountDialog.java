/*
 * Collects the account number and login for a new account and turns them into a BosCreateInfo.
 * paint builds the two mandatory inputs below the base dialog's fields. prepareData then builds a
 * fresh BosCreateInfo from them and validates it, writing an error or an empty comment next to
 * each input. getData finally adds owner and comment from the base dialog and fixes the account
 * type, so it expects prepareData to have filled data first.
 */
package de.bravenor.mahoe.banks.bos.assistant;

import de.bravenor.mahoe.assistant.AbstractCreateAccountDialog;
import de.bravenor.mahoe.assistant.CreateInfo;
import de.bravenor.mahoe.banks.bos.BankOfScotland;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.input.TextInput;
import de.willuhn.jameica.gui.parts.FormTextPart;
import de.willuhn.jameica.hbci.HBCIProperties;
import de.willuhn.jameica.hbci.gui.input.AccountInput;
import de.willuhn.jameica.hbci.rmi.KontoType;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Composite;

/**
 * Mahoe (Jameica Plugin) - BOS Create Account Dialog 
 * Dialog for data input for creating an account at the Bank Of Scotland
 * 
 * Dialog zur Datengewinnung für das Anlegen eines BOS-Konten.
 *
 */
public class BosCreateAccountDialog extends AbstractCreateAccountDialog<BosCreateInfo> {
    // Datenfelder 
    private transient AccountInput accountNumber;
    private transient TextInput login;
    
    /**
     * Dialog erzeugen und den Titel setzen
     */
    public BosCreateAccountDialog() {
        super();
        setTitle(I18N.tr("BosCreateAccountDialog.bosAsistantDialogTitel"));
    }
    
 
    /* (non-Javadoc)
     * @see de.bravenor.mahoe.assistant.AbstractCreateAccountDialog#getData()
     */
    @Override
    protected BosCreateInfo getData() {
        // Owner and comment come from the base dialog's own inputs; account number and login were
        // already filled in by prepareData.
        final CreateInfo info = super.getData();
        data.setOwner(info.getOwner());
        data.setComment(info.getComment());
        data.setAccountType(KontoType.GIRO); // Fester Wert, da nur Girokonten betrieben werden
        return data;
    }
    
    /**
     * Malt den Dialog
     * 
     * @param parent
     */
    @Override
    protected void paint(final Composite parent) {
        super.paint(parent);
        
        // Konto Nummer
        accountNumber = new AccountInput("",10); 
        // The comment slot under the field starts out as a hint and is later reused by prepareData
        // for the error text.
        accountNumber.setMandatory(true);
        accountNumber.setComment(I18N.tr("CreateAccountDialog.accountNumber"));
        // Login
        login = new TextInput("",50,I18N.tr("BosCreateAccountDialog.lblLogin"));
        login.setMandatory(true);
        login.setComment(I18N.tr("CreateAccountDialog.loginComment"));
                
        // Felder ins Dialog setzen
        container.addLabelPair(I18N.tr("CreateAccountDialog.accountNumber"), accountNumber);
        container.addLabelPair(I18N.tr("BosCreateAccountDialog.lblLogin"), login);
        
        container.addText(" ", true); // Ein wenig Abstand
        // Builds Jameica form-text markup with the localized hint and a link; 300 is only the
        // starting capacity of the builder.
        final StringBuilder formString = new StringBuilder(300)
                .append("<form><p>")
                .append(I18N.tr("CreateAccountDialog.websiteHint"))
                .append("<br/><a href=\"http://plugins.example/mahoe/bank-of-scottland\">http://plugins.example/mahoe/bank-of-scottland</a><br/></p></form>");
        final FormTextPart text = new FormTextPart();
        text.setText(formString.toString());
        container.addPart(text);
    }

    @Override
    protected boolean prepareData() {
        // Both checks below always run, so every faulty field is marked in one attempt instead of
        // one per attempt.
        boolean dataOK = true;
        // Werte übernehmen
        data = new BosCreateInfo();
        data.setAccountNumber((String) accountNumber.getValue());
        data.setLogin((String) login.getValue());

        final String blz = BankOfScotland.BLZ;
        // Konto
        if (!StringUtils.isEmpty(data.getAccountNumber())
                && HBCIProperties.checkAccountCRC(blz, data.getAccountNumber())) {
            // An empty comment clears an error left from an earlier failed attempt.
            accountNumber.setComment("");
        } else {
            // Reached for an empty number as well as for one that fails the check-digit test
            // against BankOfScotland.BLZ; e.g. an empty number with login "abc" returns false,
            // with only the number field marked.
            dataOK = false;
            accountNumber.setComment(I18N.tr("CreateAccountDialog.accountNumberWrong"));
        }
        // Login
        if (StringUtils.isEmpty(data.getLogin())) {
            dataOK = false;
            login.setComment(I18N.tr("CreateAccountDialog.loginWrong"));
        } else {
            login.setComment("");
        }
        
        return dataOK;
    }

}
