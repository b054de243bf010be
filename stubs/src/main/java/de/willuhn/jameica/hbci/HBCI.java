/* Stand-in for Hibiscus's plug-in class HBCI (host program, not served by any registry): the key under which its
   services are looked up, and its number format. */
package de.willuhn.jameica.hbci;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class HBCI {
	public static final DecimalFormat DECIMALFORMAT = new DecimalFormat("###,###,##0.00", DecimalFormatSymbols.getInstance(Locale.GERMANY));
}
