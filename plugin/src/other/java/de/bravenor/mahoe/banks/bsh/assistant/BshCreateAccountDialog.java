/*
 * Second step of account creation. It shows the customer number from the start dialog and the
 * bank's BIC, both read-only, plus a selection of the accounts fetched from the website. paint
 * builds the inputs. prepareData reads them into a new BshCreateInfo. getData completes that
 * object with the owner, comment and description from the base class.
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

public class BshCreateAccountDialog extends AbstractCreateAccountDialog<BshCreateInfo> {

    private final transient List<Account> accounts;
    private transient SelectInput accountInput;
    /**
     * Customer number (Bausparer Nummer).
     */
    private final transient String kdNummer;
    /**
     * Customer number text input
     */
    private transient TextInput kdNummerInput;

    /**
     * Constructor of dialog.
     *
     * @param kdNummer customer number
     * @param accounts accounts to choose from
     */
    public BshCreateAccountDialog(String kdNummer, List<Account> accounts) {
        setTitle(I18N.tr("BshCreateAccountDialog.dialogTitle"));
        this.kdNummer = kdNummer;
        this.accounts = accounts;
    }

    /**
     * Reads the data object created in prepareData, so prepareData has to run first.
     */
    @Override
    protected BshCreateInfo getData() {
        CreateInfo info = super.getData();
        data.setOwner(info.getOwner());
        data.setComment(info.getComment());
        // The account type is always set to building savings (BAUSPAR), whatever was entered.
        data.setAccountType(KontoType.BAUSPAR);
        // An empty or null description falls back to the bank name.
        data.setDescription(StringUtils.isEmpty(info.getDescription()) ? SchwaebischHall.NAME : info.getDescription());
        return data;
    }

    @Override
    protected void paint(Composite parent) {
        super.paint(parent);
        // Filled with the customer number given to the constructor and disabled, so prepareData
        // reads back that same value.
        kdNummerInput = new TextInput(kdNummer, 20, "");
        kdNummerInput.setEnabled(false);
        BICInput bic = new BICInput(SchwaebischHall.BIC);
        bic.setEnabled(false);
        container.addLabelPair(I18N.tr("BshCreateAccountDialog.kdNumber"), kdNummerInput);
        container.addLabelPair(I18N.tr("BshCreateAccountDialog.bic"), bic);
        // The first account is preselected. An empty list throws IndexOutOfBoundsException here,
        // so callers must pass at least one account.
        accountInput = new SelectInput(accounts, accounts.get(0));
        // Each entry is labelled by its bsnType attribute.
        accountInput.setAttribute("bsnType");
        container.addLabelPair(I18N.tr("BshCreateAccountDialog.existingAccounts"), accountInput);
    }

    @Override
    protected boolean prepareData() {
        // A fresh info object is made on every call, so earlier values are never carried over.
        data = new BshCreateInfo();
        data.setKdNummer((String) kdNummerInput.getValue());
        Account choosen = (Account) accountInput.getValue();
        data.setAccount(choosen);
        return true;
    }
}
