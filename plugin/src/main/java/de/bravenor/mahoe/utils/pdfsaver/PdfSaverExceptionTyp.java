package de.bravenor.mahoe.utils.pdfsaver;

/**
 * The PdfSaver constructor reports a failed mkdirs as FOLDER_IS_FILE.
 */
public enum PdfSaverExceptionTyp {

	/** An element on the hd is a file and not a folder */
	FOLDER_IS_FILE,

	/** The error while creating an folder on the hd occurred */
	FOLDER_CREATE_ERROR,

	/** The webside is not reachable */
	PDFSITE_NOT_FOUND;

}
