/*
 * Collects the input for a new Santander account in a Jameica dialog. paint() builds the form:
 * account kind, login, account or card number, and a credit-card block with a clearing checkbox
 * and clearing account. prepareData() reads those inputs into a fresh SantanderCreateInfo,
 * validates them and writes error hints next to the fields. getData() then adds owner, comment and
 * description from the base dialog to that same object, which the create assistant uses to build
 * the account.
 */
package de.bravenor.mahoe.banks.santander.assistant;

import de.bravenor.mahoe.assistant.AbstractCreateAccountDialog;
import de.bravenor.mahoe.assistant.CreateInfo;
import de.bravenor.mahoe.banks.santander.SantanderBank;
import de.bravenor.mahoe.banks.santander.web.SantanderBankEnum;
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
 * Dialog,um alle benötigten Parameter für die Eröffnung eines neuen Santander-Kontos vom Nutzer zu erfragen.
 */
public class SantanderCreateAccountDialog extends AbstractCreateAccountDialog<SantanderCreateInfo> {

    // Santander login
    private transient TextInput login;

    // account or credit card number
    private transient TextInput ktoNummer;

    // Kontoart des Santander-Kontos: Tagesgeldkonto oder Kreditkarte
    private transient SelectInput ktoTypeInput;

    /**
     * Whether a clearing booking should be created; it is checked only on the credit-card path.
     */
    private transient CheckboxInput createClearing;

    /**
     * Account for the clearing booking; required when createClearing is ticked for a credit card.
     */
    private transient KontoInput clearingAccount;

    public SantanderCreateAccountDialog() {
        setTitle(I18N.tr("SantanderCreateAccountDialog.dialogTitle"));
    }

    /**
     * Liefert alle Benutzereingaben im Dialog auf einem <code>CreateInfo</code> Objekt.
     */
    @Override
    protected SantanderCreateInfo getData() {
        // Returns the object that prepareData() stored in data, so that must have run first; the
        // generic fields are copied onto it from the base CreateInfo.
        CreateInfo info = super.getData();
        data.setOwner(info.getOwner());
        data.setComment(info.getComment());
        // An empty description falls back to the bank name, matching the hint set on
        // accDescription in paint().
        data.setDescription(StringUtils.isEmpty(info.getDescription()) ? SantanderBank.NAME : info.getDescription());
        return data;
    }

    /**
     * Stellt den Dialog auf dem Bildschirm dar.
     */
    @Override
    protected void paint(Composite parent) {
        super.paint(parent);
        final List<String> ktoTypen = new ArrayList<>();
        ktoTypen.add(I18N.tr("SantanderCreateAccountDialog.instantAccessSavingsAccount"));
        ktoTypen.add(I18N.tr("SantanderCreateAccountDialog.creditcard"));

        // The first entry, the savings account, is preselected.
        ktoTypeInput = new SelectInput(ktoTypen, ktoTypen.get(0));

        container.addLabelPair(I18N.tr("SantanderCreateAccountDialog.kinfOfAccount"), ktoTypeInput);

        login = new TextInput("", 20, "");
        login.setComment("");
        login.setMandatory(true);
        ktoNummer = new TextInput("", 20, "");
        ktoNummer.setComment(I18N.tr("SantanderCreateAccountDialog.differentAsLogin"));
        accDescription.setHint(SantanderBank.NAME);

        createClearing = new CheckboxInput(false);
        // The choice of clearing account is limited by KontoFilter.createForeign for SEPA transfer
        // jobs.
        KontoFilter ktoFilter = KontoFilter.createForeign(SynchronizeJobSepaUeberweisung.class);
        try {
            clearingAccount = new KontoInput(null, ktoFilter);
            clearingAccount.setComment("");
        } catch (RemoteException e) {
            // The failure is only logged, not rethrown, so the rest of the form is still built.
            Logger.error(I18N.tr("SantanderCreateAccountDialog.createClearingAccountInputFailed"));
        }

        container.addLabelPair(I18N.tr("SantanderCreateAccountDialog.login"), login);
        container.addLabelPair(I18N.tr("SantanderCreateAccountDialog.ktoNumber"), ktoNummer);
        // Fields under this headline are validated only on the credit-card path of prepareData().
        container.addHeadline(I18N.tr("SantanderCreateAccountDialog.onlyForCreditCardHeadLine"));
        container.addLabelPair(I18N.tr("SantanderCreateAccountDialog.createClearingLbl"), createClearing);
        container.addLabelPair(I18N.tr("SantanderCreateAccountDialog.clearingAccountLbl"), clearingAccount);
        container.addText(" ", true);
        StringBuilder formString = new StringBuilder(300).append(
                "<form><p>").append(I18N.tr("SantanderCreateAccountDialog.websiteHint")).append("<br/>" +
                "<a href=\"http://downloads.example/mahoe/santander\">http://downloads.example/mahoe/santander</a><br/>").append("</p></form>");
        final FormTextPart text = new FormTextPart();
        text.setText(formString.toString());
        container.addPart(text);

        setSize(610, 530);
    }

    /**
     * Validiert die eingebenen Daten und liefert das Validierungsergebnis.
     */
    @Override
    protected boolean prepareData() {
        boolean dataOk = true;

        // A fresh object on every call, so values from an earlier failed attempt do not linger.
        data = new SantanderCreateInfo();

        data.setLogin((String) login.getValue());
        data.setKtoNummer((String) ktoNummer.getValue());
        // An empty account or card number falls back to the login; if both are empty, the checks
        // below fail.
        if (StringUtils.isEmpty(data.getKtoNummer())) {
            data.setKtoNummer(data.getLogin());
        }
        // The dialog always sets CONSUMER; this value becomes the "Name der Bank" meta value.
        data.setBankType(SantanderBankEnum.CONSUMER);
        data.setCreateClearing((Boolean) createClearing.getValue());
        data.setClearingAccount((Konto) clearingAccount.getValue());

        // Only the selection "Tagesgeldkonto" takes the giro path; any other value is treated as a
        // credit card.
        if ("Tagesgeldkonto".equals(ktoTypeInput.getValue())) {
            data.setAccountType(KontoType.GIRO);
            // Checked with checkAccountCRC for the Santander BLZ; a pass clears any earlier error
            // hint on the field.
            if (!StringUtils.isEmpty(data.getKtoNummer()) && HBCIProperties.checkAccountCRC(SantanderBank.BLZ, data.getKtoNummer())) {
                ktoNummer.setComment("");
            } else {
                dataOk = false;
                ktoNummer.setComment(I18N.tr("CreateAccountDialog.accountNumberWrong"));
            }
        } else {
            data.setAccountType(KontoType.KREDITKARTE);
            if (!StringUtils.isEmpty(data.getKtoNummer()) && DebitCardValidator.isValidateCardNumber(data.getKtoNummer())) {
                ktoNummer.setComment("");
            } else {
                dataOk = false;
                ktoNummer.setComment(I18N.tr("SantanderCreateAccountDialog.creditcardNumberWrong"));
            }
            // Each check runs even after an earlier one failed, so every faulty field gets its
            // hint in one pass; dataOk only ever goes from true to false.
            if (data.isCreateClearing() && data.getClearingAccount() == null) {
                clearingAccount.setComment(I18N.tr("SantanderCreateAccountDialog.fieldRequired"));
                dataOk = false;
            } else {
                clearingAccount.setComment("");
            }
        }

        return dataOk;
    }

}
