/*
 * Collects IBAN and LuxTrust ID for a new BCEE account on top of the generic fields painted by the
 * base dialog. prepareData builds a new BceeCreateInfo from the three inputs, and getData then
 * adds owner and comment from the base class's result and defaults an empty description.
 */
package de.bravenor.mahoe.banks.bcee.assistant;

import de.bravenor.mahoe.assistant.AbstractCreateAccountDialog;
import de.bravenor.mahoe.assistant.CreateInfo;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.input.TextInput;
import de.willuhn.jameica.hbci.gui.input.BICInput;
import de.willuhn.jameica.hbci.gui.input.IBANInput;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Composite;

/**
 * Dialog for creating the bcee bank account.
 */
public class BceeCreateAccountDialog extends AbstractCreateAccountDialog<BceeCreateInfo>
{
    private transient TextInput luxTrustId;
  /**
   * Hauptiban dieses Kontos.
   */
  private transient IBANInput iban;

  /**
   * BIC unter der das Konto geführt wird.
   */
  private transient BICInput bic;

    /**
     * Creates the dialog and sets its title.
     */
    public BceeCreateAccountDialog()
    {
        setTitle(I18N.tr("BceeCreateAccountDialog.dialogTitle"));
    }

    @Override
    protected BceeCreateInfo getData()
    {
        final CreateInfo info = super.getData();
        data.setOwner(info.getOwner());
        data.setComment(info.getComment());
        // An empty or null description becomes "BCEE - Spuerkeess", since StringUtils.isEmpty
        // treats both alike.
        data.setDescription(StringUtils.isEmpty(info.getDescription()) ? "BCEE - Spuerkeess" : info.getDescription());
        return data;
    }

    @Override
    protected void paint(final Composite parent)
    {
        super.paint(parent);
        luxTrustId = new TextInput("", 20, "");
        luxTrustId.setMandatory(true);
        // The BIC is fixed to the only value the job provider accepts for BCEE and disabled so it
        // cannot be edited; the IBAN input is given this field.
        bic = new BICInput("BCEELULLXXX");
        bic.setEnabled(false);
        iban = new IBANInput("", bic);
        iban.setMandatory(true);
        accDescription.setHint("BCEE-Spuerkeess");
        container.addLabelPair(I18N.tr("BceeCreateAccountDialog.iban"), iban);
        container.addLabelPair(I18N.tr("BceeCreateAccountDialog.bic"), bic);
        container.addLabelPair(I18N.tr("BceeCreateAccountDialog.luxTrustId"), luxTrustId);
    }

    @Override
    protected boolean prepareData()
    {
        // A new object on every call replaces any earlier one; the values are cast to String and
        // nothing is checked here, so it always reports success.
        data = new BceeCreateInfo();
        data.setIban((String) iban.getValue());
        data.setBic((String) bic.getValue());
        data.setLuxTrustId((String) luxTrustId.getValue());
        return true;
    }
}
