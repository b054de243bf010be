/*
 * Plugs the TargoBank dialog into the generic create-account flow and writes TargoBank values onto
 * the new Konto. setBankSpecificAccountParameter sets the fixed BLZ, KK_KTO and KK_IBAN plus the
 * entered login. setBankSpecificMetaData stores card number, card account and the account version
 * as meta data.
 */
package de.bravenor.mahoe.banks.targobank.assistant;

import de.bravenor.mahoe.assistant.AbstractCreateAccountAssistant;
import de.bravenor.mahoe.assistant.CreateAccountException;
import de.bravenor.mahoe.banks.targobank.TargoBank;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;

/**
 * An assistant for creating a TargoBank account.
 */
public final class TargoBankCreateAccountAssistent extends
		AbstractCreateAccountAssistant<TargoBankCreateInfo, TargoBankCreateAccountDialog> {

	/**
	 * @see de.bravenor.mahoe.assistant.AbstractCreateAccountAssistant#getDialog()
	 */
	@Override
	public TargoBankCreateAccountDialog getDialog() throws CreateAccountException {
		return new TargoBankCreateAccountDialog();
	}

	/**
	 * @see de.bravenor.mahoe.assistant.CreateAccountAssistant#setBankSpecificMetaData(de.bravenor.mahoe.assistant.CreateInfo,
	 *      de.willuhn.jameica.hbci.rmi.Konto)
	 */
	@Override
	public void setBankSpecificMetaData(final TargoBankCreateInfo info, final Konto konto)
			throws RemoteException, ApplicationException {

		konto.setMeta("Kartennummer", info.getCardNumber());
		konto.setMeta("Kartenkonto", info.getCardAccount());
		// This is the same version the migrator writes, so update treats accounts created here as
		// current.
		konto.setMeta("KtoVersion", TargoBank.KTO_VER_KREDIT);

	}

	/**
	 * @see de.bravenor.mahoe.assistant.AbstractCreateAccountAssistant#setBankSpecificAccountParameter(de.willuhn.jameica.hbci.rmi.Konto,
	 *      de.bravenor.mahoe.assistant.CreateInfo)
	 */
	@Override
	protected void setBankSpecificAccountParameter(final Konto account, final TargoBankCreateInfo info)
			throws RemoteException {

		account.setBLZ(TargoBank.BLZ);

		account.setKontonummer(TargoBank.KK_KTO);
		// Only the login varies per account here; the other fields are fixed TargoBank constants.
		account.setKundennummer(info.getLogin());
		account.setIban(TargoBank.KK_IBAN);
		account.setUnterkonto("");
	}

}
