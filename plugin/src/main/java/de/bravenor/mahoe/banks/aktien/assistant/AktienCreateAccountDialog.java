package de.bravenor.mahoe.banks.aktien.assistant;

import de.bravenor.mahoe.assistant.AbstractCreateAccountDialog;
import de.bravenor.mahoe.assistant.CreateInfo;
import de.bravenor.mahoe.utils.I18N;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Composite;

/**
 * Spezielle Dialog-Ausprägung für Aktienkonten. Dabei wird der Titel und der
 * Beschreibungstext vor Ladzeit geregelt.
 * 
 */
public class AktienCreateAccountDialog extends AbstractCreateAccountDialog<AktienCreateInfo> {

	/**
	 * Erzeugt ein Dialog zum neuen Anlegen eines Aktienkontos.
	 */
	public AktienCreateAccountDialog() {
		super();
		setTitle(I18N.tr("AktienCreateAccountDialog.dialogTitle"));
	}

	/**
	 *  {@inheritDoc}
	 *  
	 * @see de.bravenor.mahoe.assistant.AbstractCreateAccountDialog#getData()
	 */
	@Override
	protected AktienCreateInfo getData() {
		// Copies the base fields into the stock-specific object created in prepareData. An empty
		// description falls back to "Wertpapier-Konto".
		CreateInfo info = super.getData();
		data.setOwner(info.getOwner());
		data.setComment(info.getComment());
		data.setDescription(StringUtils.isEmpty(info.getDescription()) ?
				"Wertpapier-Konto" : info.getDescription());
		return data;
	}

	/**
	 *  {@inheritDoc}
	 *  
	 * @see de.bravenor.mahoe.assistant.AbstractCreateAccountDialog#paint(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void paint(Composite parent) {
		super.paint(parent);
		// The hint shows the same text that getData uses when the description is left empty.
		accDescription.setHint("Wertpapier-Konto");
	}

	/**
	 *  {@inheritDoc}
	 *  
	 * @see de.bravenor.mahoe.assistant.AbstractCreateAccountDialog#prepareData()
	 */
	@Override
	protected boolean prepareData() {
		// A fresh object on every call, so no values carry over from an earlier dialog. Always
		// returns true.
		data = new AktienCreateInfo();
		return true;
	}
}
