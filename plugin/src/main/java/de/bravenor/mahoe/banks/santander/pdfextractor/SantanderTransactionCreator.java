/*
 * Supplies the Santander parsing formats to AbstractTransactionCreator: booking dates are read as
 * "dd.MM.yyyy" and numbers in the German locale. The booking entries and line height given to the
 * constructor go straight to the base class.
 */
package de.bravenor.mahoe.banks.santander.pdfextractor;

import de.bravenor.mahoe.pdfextractor.AbstractTransactionCreator;
import de.bravenor.mahoe.pdfextractor.PdfEintrag;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SantanderTransactionCreator extends AbstractTransactionCreator
{

	public SantanderTransactionCreator(List<PdfEintrag> buchungsDaten, double lineHeigh) {
		super(buchungsDaten, lineHeigh);
	}

	@Override
	protected SimpleDateFormat getDateFormat()
	{
		return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
	}

	@Override
	protected NumberFormat getNumberFormat()
	{
		return NumberFormat.getInstance(Locale.GERMAN);
	}

}
