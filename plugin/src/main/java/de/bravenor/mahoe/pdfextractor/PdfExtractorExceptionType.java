package de.bravenor.mahoe.pdfextractor;

/**
 * Reason codes carried by PdfExtractorException.
 */
public enum PdfExtractorExceptionType {

	/** Invalid invoice date found */
	INVALID_INVOICE_DATE
}
