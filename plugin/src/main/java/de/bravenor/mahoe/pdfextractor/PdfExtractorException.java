/*
 * Checked exception that tags a failure with a PdfExtractorExceptionType. All constructors
 * delegate to the three-argument one, passing null for a missing message or cause. The type field
 * is transient, so it is lost through Java serialization.
 */
package de.bravenor.mahoe.pdfextractor;

public class PdfExtractorException extends Exception {

	private static final long serialVersionUID = 3682535546017597734L;

	private final transient PdfExtractorExceptionType type;

	public PdfExtractorException(final PdfExtractorExceptionType type) {
		this(null, type, null);
	}

	public PdfExtractorException(final PdfExtractorExceptionType type, final Throwable cause) {
		this(null, type, cause);
	}

	public PdfExtractorException(final String message, final PdfExtractorExceptionType type) {
		this(message, type, null);
	}

	public PdfExtractorException(final String message, final PdfExtractorExceptionType type, final Throwable cause) {
		super(message, cause);
		this.type = type;
	}

	public PdfExtractorExceptionType getType() {
		return type;
	}

}
