/*
 * Shows the customer number and the fixed BIC as read-only fields, lets the user pick one of the
 * given accounts, and turns the entries into a BshCreateInfo. prepareData creates a new data
 * object holding the customer number and the chosen account. getData then copies owner, comment
 * and description from the base dialog's info onto that same object and sets the Bauspar account
 * type, so it relies on prepareData having run first.
 */
package de.bravenor.mahoe.banks.bsh.assistant;

import de.bravenor.mahoe.assistant.AbstractCreateAccountDialog;
import de.bravenor.mahoe.assistant.CreateInfo;
import de.bravenor.mahoe.banks.bsh.SchwaebischHall;
import de.bravenor.mahoe.banks.bsh.json.Account;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.input.SelectInput;
import de.willuhn.jameica.gui.input.TextInput;
import de.willuhn.jameica.hbci.gui.input.BICInput;
import de.willuhn.jameica.hbci.rmi.KontoType;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Composite;

/**
 * Dialog for setting up an existing account of Schwaebisch Hall.
 */
public class BshCreateAccountDialog extends AbstractCreateAccountDialog<BshCreateInfo> {

    /**
     * List of all accounts to be displayed.
     */
    private final transient List<Account> accounts;

    /**
     * Selecting input for the accounts.
     */
    private transient SelectInput accountInput;

    /**
     * Customer number handed in by the caller; it is only displayed, in a disabled field.
     */
    private final transient String kdNummer;

    private transient TextInput kdNummerInput;

    /**
     * Constructor.
     *
     * @param kdNummer The Kundennummer
     * @param accounts List of accounts
     */
    public BshCreateAccountDialog(final String kdNummer, final List<Account> accounts) {
        super();
        setTitle(I18N.tr("BshCreateAccountDialog.dialogTitle"));

        this.kdNummer = kdNummer;
        this.accounts = accounts;
    }

    @Override
    protected BshCreateInfo getData() {
        CreateInfo info = super.getData();
        data.setOwner(info.getOwner());
        data.setComment(info.getComment());
        data.setAccountType(KontoType.BAUSPAR);
        // An empty or null description falls back to the bank name, so "" becomes "Schwäbisch
        // Hall".
        data.setDescription(StringUtils.isEmpty(info.getDescription()) ? SchwaebischHall.NAME : info.getDescription());

        return data;
    }

    @Override
    protected void paint(final Composite parent) {
        super.paint(parent);
        kdNummerInput = new TextInput(this.kdNummer, 50, "");
        kdNummerInput.setEnabled(false);
        BICInput bic = new BICInput(SchwaebischHall.BIC);
        bic.setEnabled(false);
        container.addLabelPair(I18N.tr("BshCreateAccountDialog.kdNumber"), this.kdNummerInput);
        container.addLabelPair(I18N.tr("BshCreateAccountDialog.bic"), bic);

        // The first account is preselected, so the list must hold at least one entry; on an empty
        // list get(0) throws IndexOutOfBoundsException.
        accountInput = new SelectInput(this.accounts, this.accounts.get(0));
        // attribute of Account shown in the selection
        accountInput.setAttribute("bsnType");
        container.addLabelPair(I18N.tr("BshCreateAccountDialog.existingAccounts"), accountInput);
    }

    @Override
    protected boolean prepareData() {
        // Each call replaces any earlier data object, so values from a previous confirmation do
        // not carry over.
        data = new BshCreateInfo();
        data.setKdNummer((String) kdNummerInput.getValue());
        Account choosen = (Account) accountInput.getValue();
        data.setAccount(choosen);

        return true;
    }
}
