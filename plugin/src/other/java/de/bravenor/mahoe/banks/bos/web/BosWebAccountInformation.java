package de.bravenor.mahoe.banks.bos.web;

import de.bravenor.mahoe.web.AbstractWebAccountInformation;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

/**
 * Besonderheiten der Bank of Scotland.
 * 
 */
public class BosWebAccountInformation extends AbstractWebAccountInformation {

	/**
	 * Saves nothing and does not touch the monitor, so calling it has no side effect.
	 */
	@Override
	protected void saveBankSpecificInfo(ProgressMonitor monitor) throws ApplicationException {
		// banksspezifische infos hier speichern.
	}

}
