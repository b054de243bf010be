package de.bravenor.mahoe.gui.parts;

import de.bravenor.mahoe.gui.controller.AbstractSettingsController;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.Part;
import de.willuhn.jameica.gui.util.ColumnLayout;
import de.willuhn.jameica.gui.util.SimpleContainer;

import java.rmi.RemoteException;

import org.eclipse.swt.widgets.Composite;

/**
 * Base part for display of account settings; bank specific settings are added by subclasses.
 */
public abstract class AbstractSettingsPart<C extends AbstractSettingsController<?>> implements Part {
	/**
	 * Nine blank characters used as invisible text, either to pad columns or to add an empty line.
	 */
	protected static final String FIX_SPACE_TEXT = "         ";
	/**
	 * Marked transient so Java serialization skips the controller.
	 */
	protected final transient C control;

	protected AbstractSettingsPart(final C control) {
        this.control = control;
    }

	/**
	 * Layout order: account header, then two columns. The optional account-type and statement
	 * sections come first in the left column, and subclass content is appended after them.
	 */
	@Override
	public void paint(final Composite parent) throws RemoteException
	{
		// ColumnLayout with 2 columns
		ColumnLayout colMain = new ColumnLayout(parent,2);
		// This SimpleContainer contains the account data. That's why it is over both columns
		SimpleContainer header = new SimpleContainer(colMain.getComposite());
		header.addHeadline(I18N.tr("SantanderSettingsPart.accountSettingsHeadLine"));
		header.addLabelPair(I18N.tr("SantanderSettingsPart.accountLbl"), control.getKonto());

		// ColumnLayout with 2 columns
		ColumnLayout clContent = new ColumnLayout(parent,2);
		// First column contains account stuff
		SimpleContainer left = new SimpleContainer(clContent.getComposite(), true, 1);
		// Second column
		SimpleContainer right = new SimpleContainer(clContent.getComposite(), true);
		// Display Account Type
		if(control.isDisplayAccountType()) {
			// The extra columns are filled by the spacer texts below so the type field lines up
			// with the account field.
			SimpleContainer left1 = new SimpleContainer(left.getComposite(), false, 4);
			left1.addLabelPair(I18N.tr("SantanderSettingsPart.accountTypLbl"), control.getKontoTyp());
			left1.addText(FIX_SPACE_TEXT, false);  // make field width the same as in the above container!!!
			left1.addText(FIX_SPACE_TEXT, false);
			left1.addText(FIX_SPACE_TEXT, false);
		}
		// Display Account Statement
		if(control.isDisplayAccountStatement()) {
			SimpleContainer left2 = new SimpleContainer(left.getComposite());
			left2.addHeadline(I18N.tr("SantanderSettingsPart.accoutSheetsHeadLine"));
			left2.addLabelPair(I18N.tr("SantanderSettingsPart.saveAccountSheetsLbl"), control.getSavePDF());
			left2.addLabelPair(I18N.tr("SantanderSettingsPart.accStatementDownloadPeriod"), control.getStatementMaxDaysBack());
		}

		// Called last so bank-specific widgets appear below the common sections. The right column
		// is still empty at this point.
		paintBankSpecific(left, right);
	}

	/**
	 * Subclasses add their own inputs into the given containers; nothing is painted otherwise.
	 */
	protected abstract void paintBankSpecific(SimpleContainer left, SimpleContainer right) throws RemoteException;
}
