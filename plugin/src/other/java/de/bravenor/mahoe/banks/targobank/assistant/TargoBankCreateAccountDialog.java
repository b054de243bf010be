/*
 * Collects the credit card details for a new TargoBank account in a Jameica dialog. paint() adds
 * four input fields below those of the base dialog, followed by a hint text with a web link.
 * prepareData() reads the fields into a new TargoBankCreateInfo and checks them. getData() then
 * adds the owner and comment from the base dialog to that same object and sets the account type to
 * credit card. The fields are created in paint(), so prepareData() can read them only after
 * paint() has run.
 */
package de.bravenor.mahoe.banks.targobank.assistant;

import de.bravenor.mahoe.assistant.AbstractCreateAccountDialog;
import de.bravenor.mahoe.assistant.CreateInfo;
import de.bravenor.mahoe.utils.DebitCardValidator;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.input.TextInput;
import de.willuhn.jameica.gui.parts.FormTextPart;
import de.willuhn.jameica.hbci.rmi.KontoType;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Composite;

/**
 * Jameica dialog for creation a new account
 */
public class TargoBankCreateAccountDialog extends AbstractCreateAccountDialog<TargoBankCreateInfo> {
    private transient TextInput cardNumber;
    private transient TextInput cardAccount;
    private transient TextInput cardCompany;
    private transient TextInput login;

    public TargoBankCreateAccountDialog() {
        super();
        this.setTitle(I18N.tr("TargoBankCreateAccountDialog.dialogTitle"));
    }

    @Override
    protected TargoBankCreateInfo getData() {
        CreateInfo info = super.getData();
        data.setOwner(info.getOwner());
        data.setComment(info.getComment());
        data.setAccountType(KontoType.KREDITKARTE);
        return data;
    }

    @Override
    protected void paint(Composite parent) {
        super.paint(parent);
        // The field starts empty, takes at most 20 characters and shows a sample card number.
        this.cardAccount = new TextInput("", 20, "5500 0000 0000 0004");
        this.cardAccount.setMandatory(true);
        this.cardAccount.setComment(I18N.tr("TargoBankCreateAccountDialog.cardAccountComment"));
        // The card number is not mandatory, because prepareData() falls back to the card account
        // when it is left empty.
        this.cardNumber = new TextInput("", 20, "5500 0000 0000 0004");
        this.cardNumber.setComment(I18N.tr("TargoBankCreateAccountDialog.cardNumberComment"));

        this.cardCompany = new TextInput("", 50, "Select MasterCard");
        this.cardCompany.setMandatory(true);
        this.cardCompany.setComment(I18N.tr("TargoBankCreateAccountDialog.companyComment"));

        this.login = new TextInput("", 50, "Kundenkennung");
        this.login.setMandatory(true);
        this.login.setComment(I18N.tr("CreateAccountDialog.loginComment"));



        this.container.addLabelPair(I18N.tr("TargoBankCreateAccountDialog.lblCardAccount"), this.cardAccount);
        this.container.addLabelPair(I18N.tr("TargoBankCreateAccountDialog.lblCardNumber"), this.cardNumber);
        this.container.addLabelPair(I18N.tr("TargoBankCreateAccountDialog.lblCardCompany"), this.cardCompany);
        this.container.addLabelPair(I18N.tr("TargoBankCreateAccountDialog.lblLogin"), this.login);
        // An empty line separates the inputs from the hint text.
        this.container.addText(" ", true);

        StringBuilder formString = new StringBuilder(300)
                .append("<form><p>")
                    .append(I18N.tr("CreateAccountDialog.websiteHint"))
                    .append("<br/><a href=\"http://progs.plugin-site.example/mahoe/targo-bank\">http://progs.plugin-site.example/mahoe/targo-bank</a><br/>")
                .append("</p></form>");

        FormTextPart text = new FormTextPart();
        text.setText(formString.toString());
        this.container.addPart(text);
        this.setSize(610, 460);
    }



    @Override
    protected boolean prepareData() {
        boolean dataOK = true;
        // A new info object is built on each call, so values from an earlier failed attempt do not
        // remain.
        this.data = new TargoBankCreateInfo();
        this.data.setCardAccount((String)this.cardAccount.getValue());
        this.data.setCardNumber((String)this.cardNumber.getValue());
        // Example: card account "5500 0000 0000 0004" with an empty card number gives card number
        // "5500 0000 0000 0004" as well.
        if (StringUtils.isEmpty(this.data.getCardNumber()))
            this.data.setCardNumber(this.data.getCardAccount());
        this.data.setCompany((String)this.cardCompany.getValue());
        this.data.setLogin((String)this.login.getValue());

        // DebitCardValidator checks only the card account. The card number, whether typed in or
        // copied, is not validated.
        if (StringUtils.isEmpty(this.data.getCardAccount()) || !DebitCardValidator.isValidateCardNumber(this.data.getCardAccount())) {
            dataOK = false;
            // An error text replaces the field's comment, and a valid field has its comment
            // cleared, which also removes the help text set in paint().
            this.cardAccount.setComment(I18N.tr("TargoBankCreateAccountDialog.cardNumberWrong"));
        } else
            this.cardAccount.setComment("");

        if (StringUtils.isEmpty(this.data.getCompany())) {
            dataOK = false;
            this.cardCompany.setComment(I18N.tr("TargoBankCreateAccountDialog.cardTypeWrong"));
        } else
            this.cardCompany.setComment("");

        if (StringUtils.isEmpty(this.data.getLogin())) {
            dataOK = false;
            this.login.setComment(I18N.tr("CreateAccountDialog.loginWrong"));
        } else
            this.login.setComment("");

        // All three checks run even after one fails, so every faulty field shows its message at
        // the same time.
        return dataOK;
    }

}
