/*
 * Fills the bank-specific section of an account settings page. The base part paints the account
 * fields and then calls paintBankSpecific, which appends one block to the left column: a spacer
 * line, a headline and the stay-logged-in input.
 */
package de.bravenor.mahoe.gui.parts;

import de.bravenor.mahoe.gui.controller.BosSettingsController;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.util.SimpleContainer;

import java.rmi.RemoteException;

/**
 * Part for display of settings controlled by "BosSettingsController".
 */
public class BosSettingsPart extends AbstractSettingsPart<BosSettingsController>
{
	public BosSettingsPart(final BosSettingsController control) {
		super(control);
	}

	/**
	 * @see de.bravenor.mahoe.gui.parts.AbstractSettingsPart#paintBankSpecific(de.willuhn.jameica.gui.util.SimpleContainer, de.willuhn.jameica.gui.util.SimpleContainer)
	 */
	@Override
	protected void paintBankSpecific(final SimpleContainer left, final SimpleContainer right) throws RemoteException {
		// The right column is not used here and stays empty.
		SimpleContainer left1 = new SimpleContainer(left.getComposite());
		left1.addText(FIX_SPACE_TEXT, true);
		left1.addHeadline(I18N.tr("AbstractSettingsPart.others"));
		left1.addLabelPair(I18N.tr(I18N.tr("SettingsPart.stayLoggedInAfterSync")), control.getStayLoggedIn());
	}
}
