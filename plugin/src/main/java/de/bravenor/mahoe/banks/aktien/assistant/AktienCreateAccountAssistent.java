package de.bravenor.mahoe.banks.aktien.assistant;

import de.bravenor.mahoe.assistant.AbstractCreateAccountAssistant;
import de.bravenor.mahoe.banks.aktien.Aktien;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.HBCI;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;

/**
 * Über Assistent wird ein Konto angelegt das als Wertpapier-Depot genutzt
 * werden kann.
 * 
 */
public final class AktienCreateAccountAssistent
		extends AbstractCreateAccountAssistant<AktienCreateInfo, AktienCreateAccountDialog> {
	/**
	 * {@inheritDoc}
	 * 
	 * @see de.bravenor.mahoe.assistant.AbstractCreateAccountAssistant#getDialog()
	 */
	@Override
	public AktienCreateAccountDialog getDialog() {
		return new AktienCreateAccountDialog();
	}

	/**
	 * Nicht genutzt.
	 * 
	 * @param info
	 *            nicht genutzt.
	 * @param konto
	 *            nicht genutzt.
	 * @throws RemoteException
	 *             nicht genutzt
	 * @throws ApplicationException
	 *             nicht genutzt.
	 * 
	 * @see de.bravenor.mahoe.assistant.AbstractCreateAccountAssistant#setBankSpecificMetaData(de.bravenor.mahoe.assistant.CreateInfo,
	 *      de.willuhn.jameica.hbci.rmi.Konto)
	 */
	@Override
	public void setBankSpecificMetaData(final AktienCreateInfo info, final Konto konto)
			throws RemoteException, ApplicationException {

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.bravenor.mahoe.assistant.AbstractCreateAccountAssistant#setBankSpecificAccountParameter(de.willuhn.jameica.hbci.rmi.Konto,
	 *      de.bravenor.mahoe.assistant.CreateInfo)
	 */
	@Override
	protected void setBankSpecificAccountParameter(final Konto account, final AktienCreateInfo info)
			throws RemoteException {
		// All stock accounts share the fake BLZ. Only the account number from getKto tells them
		// apart.
		account.setBLZ(Aktien.BLZ);
		account.setKontonummer(getKto());
		account.setKundennummer(Aktien.NAME);
		account.setUnterkonto("");
		account.setAccountType(KontoType.WERTPAPIERDEPOT.getValue());
	}

	/**
	 * Ermittelt aus den vorhande Konten ausgehend von der BLZ der Fake-Bank die
	 * Kontonummer eines neuen Kontos. Die Nummer wird bei 99999999 beginnen. Ist
	 * die Nummer bereits vergeben, dann wird die Nummer dekrementiert.
	 * 
	 * @return Kontonummer des zu erstellenden Kontos.
	 */
	private String getKto() {
		// Starts at 99999999 and counts down past numbers already used under this BLZ. If 99999999
		// and 99999998 exist, the result is 99999997. If the lookup fails, the result is null. A
		// later error, such as a non-numeric account number, returns the number reached so far.
		HBCIDBService dbService = null;
		Long newNumber = null;
		try {
			dbService = (HBCIDBService) Application.getServiceFactory().lookup(HBCI.class, "database");

			newNumber = Long.parseLong(Aktien.BLZ);
			DBIterator<Konto> kontos = dbService.createList(Konto.class);
			while (kontos.hasNext()) {
				Konto kto = kontos.next();
				if (Aktien.BLZ.equals(kto.getBLZ())) {
					Long toCheck = Long.parseLong(kto.getKontonummer());
					if (toCheck.equals(newNumber)) {
						Long usedNumber = newNumber;
						newNumber = newNumber - 1L;
						// The scan restarts because an account seen earlier may hold the new,
						// lower number.
						kontos.begin();
					}
				}
			}

		} catch (Exception e) {
			Logger.error("KTO-Nr. konnte nicht ermittelt werden.", e);
		}
		return newNumber == null ? null : Long.toString(newNumber.longValue());
	}
}
