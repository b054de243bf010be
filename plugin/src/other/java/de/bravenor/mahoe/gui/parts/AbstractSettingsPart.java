package de.bravenor.mahoe.gui.parts;

import de.bravenor.mahoe.gui.controller.AbstractSettingsController;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.Part;
import de.willuhn.jameica.gui.util.ColumnLayout;
import de.willuhn.jameica.gui.util.SimpleContainer;

import java.rmi.RemoteException;

import org.eclipse.swt.widgets.Composite;

/**
 * Base layout for a settings page: an account header, optional account type and statement sections
 * on the left, then the inputs added by paintBankSpecific.
 */
public abstract class AbstractSettingsPart<C extends AbstractSettingsController<?>> implements Part {

	/**
	 * Nine spaces, used as filler text to take up grid cells or add a blank row.
	 */
	protected static final String FIX_SPACE_TEXT = "         ";

	/**
	 * The controller instance linked to this part.
	 */
	protected final transient C control;

	public AbstractSettingsPart(C control) {
		this.control = control;
	}

	@Override
	public void paint(Composite parent) throws RemoteException {
		// === Head composite ===
		final ColumnLayout colMain = new ColumnLayout(parent, 2);

		// Header
		final SimpleContainer header = new SimpleContainer(colMain.getComposite());
		header.addHeadline(I18N.tr("SantanderSettingsPart.accountSettingsHeadLine"));
		header.addLabelPair(I18N.tr("SantanderSettingsPart.accountLbl"), control.getKonto());


		// === Main composite ===
		final ColumnLayout clContent = new ColumnLayout(parent, 2);

		// The left container has one column, and the right container fills the second column of
		// clContent.
		final SimpleContainer left = new SimpleContainer(clContent.getComposite(), true, 1);
		final SimpleContainer right = new SimpleContainer(clContent.getComposite(), true);


		// === Left original settings ===

		// if AccountType can be set than render it here
		if (control.isDisplayAccountType())
		{
			// The label pair fills two of the four columns. The filler texts below pad the row so
			// the grid stays aligned.
			final SimpleContainer left1 = new SimpleContainer(left.getComposite(), false, 4);
			left1.addLabelPair(I18N.tr("SantanderSettingsPart.accountTypLbl"), control.getKontoTyp());

			// Fix align to 4 columns
			left1.addText(FIX_SPACE_TEXT, false);
			left1.addText(FIX_SPACE_TEXT, false);
			left1.addText(FIX_SPACE_TEXT, false);
		}


		// if account sheets can be set than render it
		if (control.isDisplayAccountStatement())
		{
			final SimpleContainer left2 = new SimpleContainer(left.getComposite());
			// Account statement settings
			left2.addHeadline(I18N.tr("SantanderSettingsPart.accoutSheetsHeadLine"));
			left2.addLabelPair(I18N.tr("SantanderSettingsPart.saveAccountSheetsLbl"), control.getSavePDF());
			left2.addLabelPair(I18N.tr("SantanderSettingsPart.accStatementDownloadPeriod"), control.getStatementMaxDaysBack());
		}


		// === Bank specific Final preparation - position of input fields depend on positions before ===
		paintBankSpecific(left, right);
	}

	/**
	 * This is called last, so subclass content goes below whichever optional sections were
	 * rendered. Both containers are already attached to the parent.
	 */
	protected abstract void paintBankSpecific(SimpleContainer left, SimpleContainer right) throws RemoteException;

}
