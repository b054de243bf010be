/*
 * Asks for the building-society customer number before account creation. getData returns the
 * number stored by the start button. If the dialog ends without that button, it returns null,
 * which the assistant's getDialog rejects as empty. The cancel button throws
 * OperationCanceledException, which getDialog passes on unchanged.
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
 * Start dialog requesting the building society customer number.
 */
public class BshCreateKontoStartDialog extends AbstractDialog<String> {

    /**
     * Field to enter BSH number into.
     */
    private transient TextInput kdNummerInput;

    /**
     * Entered BSH number.
     */
    private transient String kdNummer;

    /**
     * @see AbstractDialog#AbstractDialog(int)
     */
    public BshCreateKontoStartDialog() {
        // The dialog opens at the mouse position.
        super(POSITION_MOUSE);
        setTitle(I18N.tr("dialogTitle"));
        setSize(550, 400);
    }

    @Override
    protected String getData() {
        return kdNummer;
    }

    @Override
    protected void paint(Composite parent) {
        SimpleContainer container = new SimpleContainer(parent, true, 2);
        // The start button's label is placed inside the explanation so the text names the button
        // the user must press.
        String text = I18N.tr("BshCreateKontoStartDialog.explainText1")
                + I18N.tr("BshCreateKontoStartDialog.explainText2")
                + I18N.tr("BshCreateKontoStartDialog.startAssistentBtn")
                + I18N.tr("BshCreateKontoStartDialog.explainText3")
                + I18N.tr("BshCreateKontoStartDialog.explainText4")
                + I18N.tr("BshCreateKontoStartDialog.explainText5");
        kdNummerInput = new TextInput("", 20, "");
        // The caller still checks for an empty value afterwards.
        kdNummerInput.setMandatory(true);
        container.addText(text, true);
        // A blank line that separates the explanation from the input.
        container.addText(" ", true);
        container.addLabelPair(I18N.tr("BshCreateKontoStartDialog.kdNumber"), kdNummerInput);
        ButtonArea buttons = new ButtonArea();
        buttons.addButton(I18N.tr("BshCreateKontoStartDialog.startAssistentBtn"), new Action() {

            @Override
            public void handleAction(Object context) throws ApplicationException {
                // The value is read when the button is clicked and before close, so getData
                // returns what was typed.
                kdNummer = (String) kdNummerInput.getValue();
                close();
            }
        }, null, true, "document-save.png");
        buttons.addButton(I18N.tr("BshCreateKontoStartDialog.cancelBtn"), new Action() {

            @Override
            public void handleAction(Object context) throws ApplicationException {
                // Throwing ends the dialog as cancelled, and no customer number is returned.
                throw new OperationCanceledException();
            }
        }, null, false, "process-stop.png");
        container.addButtonArea(buttons);
    }
}
