/*
 * Adds a credit card block to the shared settings layout. A nested container under the left column
 * holds the card number, the clearing toggle and the clearing account input, and spacer texts then
 * pad both columns.
 */
package de.bravenor.mahoe.gui.parts;

import de.bravenor.mahoe.gui.controller.SantanderSettingsController;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.util.SimpleContainer;

/**
 * Used to configure Santander accounts.
 *
 */
public class SantanderSettingsPart  extends AbstractSettingsPart<SantanderSettingsController> {

	public SantanderSettingsPart(SantanderSettingsController control) {
		super(control);
	}

	@Override
	protected void paintBankSpecific(SimpleContainer left, SimpleContainer right) {
		// A separate container on the left composite keeps these label pairs in their own grid,
		// below whatever the base class placed for account type and statements.
		final SimpleContainer left3 = new SimpleContainer(left.getComposite());

		// Fix Space
		left3.addText(AbstractSettingsPart.FIX_SPACE_TEXT, true);

		// Add Headline
		left3.addHeadline(I18N.tr("SantanderSettingsPart.onlyForCreditCardHeadLine"));

		// Card number
		left3.addLabelPair(I18N.tr("SantanderSettingsPart.cardNumberLbl"), control.getCardNumber());

		// Create Clearing
		left3.addLabelPair(I18N.tr("SantanderSettingsPart.createClearingLbl"), control.getCreateClearing());

		// Clearing Account
		left3.addLabelPair(I18N.tr("SantanderSettingsPart.clearingAccountLbl"), control.getClearingAccount());

		// Fix Space
		left.addText(AbstractSettingsPart.FIX_SPACE_TEXT, true);

		// Fix Space
		right.addText(AbstractSettingsPart.FIX_SPACE_TEXT, false);
	}

}
