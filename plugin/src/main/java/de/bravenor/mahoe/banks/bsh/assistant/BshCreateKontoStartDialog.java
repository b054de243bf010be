/*
 * Asks for the Schwäbisch Hall customer number before account setup starts. paint joins six
 * translated pieces into an explanation and adds a mandatory text field and two buttons. The start
 * button stores the field's value and closes the dialog, and getData then returns that value. The
 * cancel button throws OperationCanceledException instead, so no number is stored on that path.
 */
package de.bravenor.mahoe.banks.bsh.assistant;

import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.Action;
import de.willuhn.jameica.gui.dialogs.AbstractDialog;
import de.willuhn.jameica.gui.input.TextInput;
import de.willuhn.jameica.gui.parts.ButtonArea;
import de.willuhn.jameica.gui.util.SimpleContainer;
import de.willuhn.jameica.system.OperationCanceledException;
import de.willuhn.util.ApplicationException;

import org.eclipse.swt.widgets.Composite;

/**
 * Start dialog asking for the customer number of Schwaebisch Hall.
 */
public class BshCreateKontoStartDialog extends AbstractDialog<String> {

    private transient TextInput kdNummerInput;

    /**
     * Stays null until the start button is pressed, and getData returns it as is.
     */
    private transient String kdNummer;

    /**
     * Constructor.
     */
    public BshCreateKontoStartDialog() {
        super(AbstractDialog.POSITION_CENTER);
        setTitle(I18N.tr("BshCreateAccountDialog.dialogTitle"));
        setSize(550, 400);
    }

    @Override
    protected String getData() {
        return kdNummer;
    }

    @Override
    protected void paint(final Composite parent) {
        SimpleContainer container = new SimpleContainer(parent, true, 2);
        // The start button's own label is joined into the text as the third piece, between the
        // explanation parts.
        String text = I18N.tr("BshCreateKontoStartDialog.explainText1") +
                I18N.tr("BshCreateKontoStartDialog.explainText2") +
                I18N.tr("BshCreateKontoStartDialog.startAssistentBtn") +
                I18N.tr("BshCreateKontoStartDialog.explainText3") +
                I18N.tr("BshCreateKontoStartDialog.explainText4") +
                I18N.tr("BshCreateKontoStartDialog.explainText5");

        kdNummerInput = new TextInput("", 50, "");
        // The start action reads the value as it stands and does not check it for emptiness
        // itself.
        kdNummerInput.setMandatory(true);
        container.addText(text, true);
        container.addText(" ", true);
        container.addLabelPair(I18N.tr("BshCreateKontoStartDialog.kdNumber"), kdNummerInput);

        ButtonArea buttons = new ButtonArea();
        buttons.addButton(I18N.tr("BshCreateKontoStartDialog.startAssistentBtn"), new Action() {
            @Override
            public void handleAction(final Object context) throws ApplicationException {
                // Stored before close() so the value is there when getData is called after the
                // dialog returns.
                BshCreateKontoStartDialog.this.kdNummer = (String) kdNummerInput.getValue();

                BshCreateKontoStartDialog.this.close();
            }
        }, null, true, "document-save.png");
        buttons.addButton(I18N.tr("BshCreateKontoStartDialog.cancelBtn"), new Action() {
            @Override
            public void handleAction(final Object context) throws ApplicationException {
                // Aborts the dialog by exception rather than closing it normally.
                throw new OperationCanceledException();
            }
        }, null, false, "process-stop.png");

        container.addButtonArea(buttons);
    }
}
