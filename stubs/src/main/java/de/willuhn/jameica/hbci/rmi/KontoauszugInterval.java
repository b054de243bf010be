/* Stand-in for Hibiscus's KontoauszugInterval (host program, not served by any registry): when the PDF statements of an
   account are due next, from the account's interval setting (days, meta value MetaKey.KONTOAUSZUG_INTERVAL) and the
   time of the last download (MetaKey.KONTOAUSZUG_INTERVAL_LAST, "dd.MM.yyyy HH:mm"). */
package de.willuhn.jameica.hbci.rmi;

import de.willuhn.jameica.hbci.MetaKey;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class KontoauszugInterval {
	private KontoauszugInterval() {
	}

	/** When the next download is due: never fetched gives the start of today, otherwise last download plus interval. */
	public static Date getNextInterval(final Konto konto) throws RemoteException {
		String last = MetaKey.KONTOAUSZUG_INTERVAL_LAST.get(konto);
		Calendar cal = Calendar.getInstance();
		try {
			if (last != null) {
				cal.setTime(new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(last));
				cal.add(Calendar.DATE, Integer.parseInt(MetaKey.KONTOAUSZUG_INTERVAL.get(konto).trim()));
				return cal.getTime();
			}
		} catch (ParseException | NumberFormatException e) {
			Logger.warn("Abrufintervall der Kontoauszüge ungültig, Abruf jetzt: " + e.getMessage());
		}
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		return cal.getTime();
	}
}
