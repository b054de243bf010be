/*
 * Shows the form for creating an account for this bank and turns what the user entered into a
 * SantanderCreateInfo. paint() builds all inputs and the hint text. prepareData() then reads them
 * into new data, checks the account or card number and the clearing choice, and marks each wrong
 * field with a comment. getData() adds owner, comment and description from the parent dialog to
 * that data. This means paint() must run before prepareData(), and prepareData() before getData().
 */
package de.bravenor.mahoe.banks.santander.assistant;

import de.bravenor.mahoe.assistant.AbstractCreateAccountDialog;
import de.bravenor.mahoe.assistant.CreateInfo;
import de.bravenor.mahoe.banks.santander.SantanderBank;
import de.bravenor.mahoe.utils.DebitCardValidator;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.input.CheckboxInput;
import de.willuhn.jameica.gui.input.SelectInput;
import de.willuhn.jameica.gui.input.TextInput;
import de.willuhn.jameica.gui.parts.FormTextPart;
import de.willuhn.jameica.hbci.HBCIProperties;
import de.willuhn.jameica.hbci.gui.filter.KontoFilter;
import de.willuhn.jameica.hbci.gui.input.KontoInput;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJobSepaUeberweisung;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Composite;

/**
 * Erstellt den Dialog um neue Konten anzulegen
 *
 */
public class SantanderCreateAccountDialog extends AbstractCreateAccountDialog<SantanderCreateInfo> {
    /**
     * These inputs are created in paint() and stay null until it has run.
     */
    private transient TextInput login;
    private transient TextInput ktoNummer;
    private transient SelectInput ktoTypeInput;
    private transient CheckboxInput createClearing;
    private transient KontoInput clearingAccount;

    /**
     * Konstruktor f√ºr den Dialog um ein Konto anzulegen
     */
    public SantanderCreateAccountDialog() {
        this.setTitle(I18N.tr("SantanderCreateAccountDialog.dialogTitle"));
    }

    @Override
    protected SantanderCreateInfo getData() {
        CreateInfo info = super.getData();
        data.setOwner(info.getOwner());
        data.setComment(info.getComment());
        // When the description is empty, the bank name is used in its place.
        data.setDescription(StringUtils.isEmpty(info.getDescription()) ? SantanderBank.NAME : info.getDescription());
        return data;
    }

    @Override
    protected void paint(final Composite parent) {
        super.paint(parent);
        List<String> ktoTypen = new ArrayList<String>();
        ktoTypen.add(I18N.tr("SantanderCreateAccountDialog.instantAccessSavingsAccount"));
        ktoTypen.add(I18N.tr("SantanderCreateAccountDialog.creditcard"));
        // The first entry, the savings account, is selected by default.
        ktoTypeInput = new SelectInput(ktoTypen, ktoTypen.get(0));

        container.addLabelPair(I18N.tr("SantanderCreateAccountDialog.kinfOfAccount"),
                ktoTypeInput);

        login = new TextInput("", 20, "");
        login.setComment("");
        login.setMandatory(true);

        ktoNummer = new TextInput("", 20, "");
        ktoNummer.setComment(I18N.tr("SantanderCreateAccountDialog.differentAsLogin"));

        accDescription.setHint(SantanderBank.NAME);

        createClearing = new CheckboxInput(false);

        // The clearing account list is built from a filter for the SEPA transfer job class.
        KontoFilter ktoFilter = KontoFilter.createForeign(SynchronizeJobSepaUeberweisung.class);
        try {
            // If this throws, clearingAccount stays null. Its row is then left out, and
            // prepareData() treats the clearing account as null.
            clearingAccount = new KontoInput(null, ktoFilter);
            clearingAccount.setComment("");
        } catch (RemoteException e) {
            Logger.error(I18N.tr("SantanderCreateAccountDialog.createClearingAccountInputFailed"));
        }

        container.addLabelPair(I18N.tr("SantanderCreateAccountDialog.login"), login);
        container.addLabelPair(I18N.tr("SantanderCreateAccountDialog.ktoNumber"), ktoNummer);
        container.addHeadline(I18N.tr("SantanderCreateAccountDialog.onlyForCreditCardHeadLine"));
        container.addLabelPair(I18N.tr("SantanderCreateAccountDialog.createClearingLbl"),
                createClearing);
        if (clearingAccount != null) {
            container.addLabelPair(I18N.tr("SantanderCreateAccountDialog.clearingAccountLbl"),
                    clearingAccount);
        }

        container.addText(" ", true);

        StringBuilder formString = new StringBuilder(300).append("<form><p>")
                .append(I18N.tr("SantanderCreateAccountDialog.websiteHint"))
                .append(
                        "<br/><a href=\"http://progs.example/mahoe/santander\">http://progs.example/mahoe/santander</a><br/>")
                .append("</p></form>");
        FormTextPart text = new FormTextPart();
        text.setText(formString.toString());
        container.addPart(text);
        this.setSize(610, 530);
    }

    @Override
    protected boolean prepareData() {
        boolean dataOk = true;

        data = new SantanderCreateInfo();
        // All whitespace is removed, so "1234 5678" becomes "12345678".
        data.setLogin(StringUtils.deleteWhitespace((String) login.getValue()));
        data.setKtoNummer(StringUtils.deleteWhitespace((String) ktoNummer.getValue()));
        // An empty account number falls back to the login. For a giro account, the login then goes
        // through the number check.
        if (StringUtils.isEmpty(data.getKtoNummer())) {
            data.setKtoNummer(data.getLogin());
        }
        data.setCreateClearing((Boolean) createClearing.getValue());
        data.setClearingAccount(clearingAccount != null ? (Konto) clearingAccount.getValue() : null);

        // Only a selected value equal to the literal "Tagesgeldkonto" counts as a giro account.
        // Every other value, the credit card entry among them, takes the credit card path.
        if ("Tagesgeldkonto".equals(ktoTypeInput.getValue())) {
            data.setAccountType(KontoType.GIRO);
            // Beim Girokonto muss die Kontonummer geprueft warden
            if (!StringUtils.isEmpty(data.getKtoNummer())
                    && HBCIProperties.checkAccountCRC(SantanderBank.BLZ, data.getKtoNummer())) {
                // Clearing the comment removes an error shown by an earlier failed attempt.
                ktoNummer.setComment("");
            } else {
                dataOk = false;
                ktoNummer.setComment(I18N.tr("CreateAccountDialog.accountNumberWrong"));
            }
        } else {
            // The card number must pass the card validator. The assistant later also needs it to
            // have at least 15 characters.
            data.setAccountType(KontoType.KREDITKARTE);
            if (!StringUtils.isEmpty(data.getKtoNummer())
                    && DebitCardValidator.isValidateCardNumber(data.getKtoNummer())) {
                ktoNummer.setComment("");
            } else {
                dataOk = false;
                ktoNummer.setComment(I18N.tr("SantanderCreateAccountDialog.creditcardNumberWrong"));
            }
            // Asking for a clearing entry without choosing an account fails. If the account input
            // could not be created, this is always the case.
            if (data.isCreateClearing() && data.getClearingAccount() == null) {
                if (clearingAccount != null) {
                    clearingAccount.setComment(I18N.tr("SantanderCreateAccountDialog.fieldRequired"));
                }
                dataOk = false;
            } else if (clearingAccount != null) {
                clearingAccount.setComment("");
            }
        }

        // Every check runs even after one has failed, so all wrong fields are marked in a single
        // pass.
        return dataOk;
    }

}
