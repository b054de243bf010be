/*
 * Dialog that collects card account, card number and login for a new TargoBank credit card
 * account. paint builds the inputs and a hint with a website link. prepareData copies the inputs
 * into a fresh TargoBankCreateInfo, validates them and marks bad fields through their comment
 * text. getData completes the object prepareData last stored in data with owner and comment from
 * the base class and fixes the account type to credit card.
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
 * Settings dialog.
 */
public class TargoBankCreateAccountDialog extends AbstractCreateAccountDialog<TargoBankCreateInfo> {

	// input fields
	private transient TextInput cardNumber;
	private transient TextInput cardAccount;
	private transient TextInput login;

	public TargoBankCreateAccountDialog() {
		super();

		setTitle(I18N.tr("TargoBankCreateAccountDialog.dialogTitle")); // title
	}

	/**
	 * @see de.bravenor.mahoe.assistant.AbstractCreateAccountDialog#getData()
	 */
	@Override
	protected TargoBankCreateInfo getData() {

		// The base class builds its own CreateInfo; only owner and comment are copied from it onto
		// the TargoBank data.
		CreateInfo info = super.getData();
		data.setOwner(info.getOwner());
		data.setComment(info.getComment());
		data.setAccountType(KontoType.KREDITKARTE);

		return data;
	}

	/**
	 * @see de.willuhn.jameica.gui.dialogs.AbstractDialog#paint(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void paint(Composite parent) {
		super.paint(parent);

		// Kartenkontonummer
		cardAccount = new TextInput("", 20, "5500 0000 0000 0004"); // default: MasterCard Test-Nummer
		cardAccount.setMandatory(true);
		cardAccount.setComment(I18N.tr("TargoBankCreateAccountDialog.cardAccountComment"));

		// Kartennummer
		cardNumber = new TextInput("", 20, "5500 0000 0000 0004"); // default: MasterCard Test-Nummer
		cardNumber.setComment(I18N.tr("TargoBankCreateAccountDialog.cardNumberComment"));

		// Login
		login = new TextInput("", 50, "Kundenkennung"); // default: Kundenkennung
		login.setMandatory(true);
		login.setComment(I18N.tr("CreateAccountDialog.loginComment"));

		// Put reference into container
		container.addLabelPair(I18N.tr("TargoBankCreateAccountDialog.lblCardAccount"), cardAccount);
		container.addLabelPair(I18N.tr("TargoBankCreateAccountDialog.lblCardNumber"), cardNumber);
		container.addLabelPair(I18N.tr("TargoBankCreateAccountDialog.lblLogin"), login);
		container.addText(" ", true); // Empty line

		StringBuilder formString = new StringBuilder(300);
		formString.append("<form><p>").append(I18N.tr("CreateAccountDialog.websiteHint")).append("<br/>");
		formString.append("<a href=\"http://progs.example/mahoe/targo-bank\">");
		formString.append("http://progs.example/mahoe/targo-bank").append("</a><br/></p></form>");

		FormTextPart text = new FormTextPart();
		text.setText(formString.toString());
		container.addPart(text);

		setSize(610, 460);
	}

	/**
	 * @see de.bravenor.mahoe.assistant.AbstractCreateAccountDialog#prepareData()
	 */
	@Override
	protected boolean prepareData() {

		boolean dataOK = true;
		// A new object on each call, so values from an earlier failed attempt do not carry over.
		data = new TargoBankCreateInfo();

		// Copy data
		data.setCardAccount(StringUtils.deleteWhitespace((String) cardAccount.getValue()));
		data.setCardNumber(StringUtils.deleteWhitespace((String) cardNumber.getValue()));
		// The fallback comes after whitespace removal, so an entry of only spaces also counts as
		// empty.
		if (StringUtils.isEmpty(data.getCardNumber())) {
			data.setCardNumber(data.getCardAccount());
		}
		data.setLogin((String) login.getValue()); // space sensitive

		// Check card account
		if (StringUtils.isEmpty(data.getCardAccount()) || DebitCardValidator.isValidateCardNumber(data.getCardAccount()) == false) {
			dataOK = false;
			// The field's comment line doubles as the error display.
			cardAccount.setComment(I18N.tr("TargoBankCreateAccountDialog.cardNumberWrong"));

		} else {
			// Cleared on success so that a corrected entry loses its earlier error text.
			cardAccount.setComment("");
		}

		// Check user ID
		if (StringUtils.isEmpty(data.getLogin())) {
			dataOK = false;
			login.setComment(I18N.tr("CreateAccountDialog.loginWrong"));

		} else {
			login.setComment("");
		}

		// false keeps the dialog from accepting the data until every marked field has been
		// corrected.
		return dataOK;
	}

}
