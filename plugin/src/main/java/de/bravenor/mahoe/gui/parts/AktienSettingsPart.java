/*
 * Lays out the stock settings page: the shared paint in AbstractSettingsPart draws the account
 * fields, then calls paintBankSpecific with its left and right columns. The left column gets a
 * search part, an exchange selection, an amount input and the update and add buttons, all supplied
 * by the controller, while the right column shows the table of stocks already configured.
 */
package de.bravenor.mahoe.gui.parts;

import de.bravenor.mahoe.gui.controller.AktienSettingsController;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.parts.ButtonArea;
import de.willuhn.jameica.gui.util.SimpleContainer;

import java.rmi.RemoteException;

import org.eclipse.swt.layout.GridData;

/**
 * Used to configure stocks see {@link AbstractSettingsPart}.
 *
 */
public class AktienSettingsPart extends AbstractSettingsPart<AktienSettingsController> {

	public AktienSettingsPart(AktienSettingsController control) {
		super(control);
	}

	@Override
	protected void paintBankSpecific(SimpleContainer left, SimpleContainer right) throws RemoteException {
		// Headline for adding stocks
		left.addHeadline(I18N.tr("AktienSettingsPart.addStocks"));

		// Search
		left.addPart(control.getSearchPart());

		// Exchange list
		left.addPart(control.getSelectExchangePart());

		// Amount
		left.addLabelPair(I18N.tr("AktienSettingsPart.amount"), control.getStockAmountInput());

		// Buttons
		final ButtonArea buttonArea = new ButtonArea();
		buttonArea.addButton( control.getUpdateStock() );
		buttonArea.addButton( control.getAddStock() );
		left.addButtonArea(buttonArea);


		// === Right settings ======
		final GridData gridData = (GridData) right.getComposite().getLayoutData();
		// The cast assumes the right container's composite already carries GridData; changing its
		// hints sets a preferred size of 30 wide and 500 high for the column that holds the stock
		// table.
		gridData.widthHint = 30;
		gridData.heightHint = 500;

		right.addHeadline(I18N.tr("AktienSettingsPart.existingStocks"));

		right.addPart(control.getAktienTable());

		// Add some space below the table
		right.addText("", false);
		right.addText("", false);
		right.addText("", false);
		right.addText("", false);
		right.addText("", false);
	}

}
