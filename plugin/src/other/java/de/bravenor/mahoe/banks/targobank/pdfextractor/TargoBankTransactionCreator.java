/*
 * Supplies the date and number formats used to turn collected booking entries into transactions:
 * German dd.MM.yyyy dates and German-locale numbers.
 */
package de.bravenor.mahoe.banks.targobank.pdfextractor;

import de.bravenor.mahoe.pdfextractor.AbstractTransactionCreator;
import de.bravenor.mahoe.pdfextractor.PdfEintrag;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TargoBankTransactionCreator extends AbstractTransactionCreator {

	public TargoBankTransactionCreator(final List<PdfEintrag> buchungsDaten,
			final double lineHeigh) {
		super(buchungsDaten, lineHeigh);
	}

	@Override
	protected SimpleDateFormat getDateFormat() {
		// A new formatter per call, so no SimpleDateFormat instance is shared between callers.
		return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN); //$NON-NLS-1$
	}

	@Override
	protected NumberFormat getNumberFormat() {
		return NumberFormat.getInstance(Locale.GERMAN);
	}

}
