package de.bravenor.mahoe.utils.pdfsaver;

import com.gargoylesoftware.htmlunit.html.HtmlAnchor;

import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.logging.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Writes PDFs reached through HtmlUnit anchors into one absolute folder. The dialogs run on the
 * SWT display thread.
 */
public final class PdfSaver {

	/**
	 * Methode um den Ordner, wo PDF's geöffnet werden sollen abzufragen.
	 *
	 * @return
	 */
	public static String getPath() {
		// syncExec blocks until the dialog closes, so staticPath holds the choice when it is
		// returned, or null on cancel. A lambda cannot assign a local variable, hence the field.
		Display.getDefault().syncExec(() -> {
			DirectoryDialog dlg = new DirectoryDialog(GUI.getShell());

			// Set the text
			dlg.setText(I18N.tr("PdfSaver.saveFolderDialog"));

			// Change the window message
			dlg.setMessage(I18N.tr("PdfSaver.saveFolderDialogMsg"));

			// Calling open() will open and run the dialog.
			// It will return the selected directory, or
			// null if user cancels
			staticPath = dlg.open();
		});
		return staticPath;
	}

	/**
	 * Carries the directory dialog result out of the syncExec lambda. It is shared by every call
	 * of getPath.
	 */
	private static String staticPath;

	private final File pdfFolder;

	/**
	 * Konstruktor
	 *
	 * @param folder
	 *            Ordnername
	 * @throws PdfSaverException
	 *             Fehler
	 */
	public PdfSaver(String folder) throws PdfSaverException {
		// Relative paths are rejected. A missing folder is created together with any missing
		// parents.
		pdfFolder = new File(folder);
		if (!pdfFolder.isAbsolute()) {
			throw new PdfSaverException(I18N.tr("PdfSaver.folderMustBeAbsolute"));
		}
		// If mkdirs fails, the exception carries FOLDER_IS_FILE.
		if (!pdfFolder.exists() && !pdfFolder.mkdirs()) {
			throw new PdfSaverException(I18N.tr("PdfSaver.mkdirFolderFailed", pdfFolder.getParentFile().toString()),
					PdfSaverExceptionTyp.FOLDER_IS_FILE);
		}
	}

	/**
	 * Carries the file dialog result out of the syncExec lambda.
	 */
	private String fileName;

	/**
	 * Methode um den Ordner, wo PDF's gespeichert werden sollen abzufragen.
	 *
	 * @return
	 */
	public String getFilePath(String filename, String filterPath, String[] filterExtension) {
		// Blocks the caller until the save dialog closes. Returns null on cancel. A null
		// filterPath leaves the dialog's default folder.
		Display.getDefault().syncExec(() -> {
			FileDialog dlg = new FileDialog(GUI.getShell(), SWT.SAVE);

			// Set the text
			dlg.setText(I18N.tr("PdfSaver.saveFolderDialog"));
			dlg.setFileName(filename);

			// Set filter path
			if (filterPath != null) {
				dlg.setFilterPath(filterPath);
			}

			dlg.setFilterExtensions(filterExtension);
			fileName = dlg.open();
		});
		return fileName;
	}

	/**
	 * Speichert das PDF mit dem angegebenen Link.
	 *
	 * @param fileName
	 *            Name der Datei
	 * @param link
	 *            Link auf das Dokument (mit dem Hinterlegen der PDF-Datei)
	 * @throws PdfSaverException
	 *             Fehler
	 */
	public boolean savePdf(String fileName, HtmlAnchor link) throws PdfSaverException {

		boolean saved = false;

		File pdfFile = new File(pdfFolder, fileName);
		// An existing file is never overwritten and false is returned. download logs errors
		// instead of throwing and removes the partial file, so true means the file was written.
		if (!pdfFile.exists()) {
			download(pdfFile.getAbsolutePath(), link);
			if (pdfFile.exists()) {
				Logger.info(I18N.tr("PdfSaver.pdfSaved", fileName));
				saved = true;
			}
		}
		return saved;
	}

	/**
	 * Speichert das PDF mit dem angegebenen Link.
	 * 
	 * @param fileName
	 *            Name der Datei
	 * @param link
	 *            Link auf das Dokument (mit dem Hinterlegen der PDF-Datei)
	 * @param askFileName
	 *            Bestimmt ob der Dateinamen abgefragt werden soll.
	 * @return true, wenn die Datei gespeichert wurde; ansonsten false.
	 * @throws PdfSaverException
	 *             Fehler
	 *
	 */
	public boolean savePdf(String fileName, HtmlAnchor link, final boolean askFileName) throws PdfSaverException {

		boolean saved = false;

		File pdfFile;
		// The path chosen in the dialog replaces pdfFolder completely and may lie outside it.
		if (askFileName) {
			String[] filterExtension = { "*.pdf" };
			String filePath = getFilePath(fileName, pdfFolder.getAbsolutePath(), filterExtension);
			// the user cancelled the dialog
			if (filePath == null) {
				return saved;
			}
			pdfFile = new File(filePath);
		} else {
			pdfFile = new File(pdfFolder, fileName);
		}
		if (!pdfFile.exists()) {
			download(pdfFile.getAbsolutePath(), link);
			if (pdfFile.exists()) {
				Logger.info(I18N.tr("PdfSaver.pdfSaved", pdfFile.getAbsolutePath()));
				saved = true;
			}
		}
		return saved;
	}

	/**
	 * Die Methode liest in einem HTMLAncor ein Link, spricht das Dokument an und
	 * speichert es als Datei mit dem Dateinamen localFileName.
	 *
	 * @param localFileName
	 *            Dateiname, unter dem das PDF gespeichert werden soll
	 * @param link
	 *            Das zu lesende Dokument
	 */
	private void download(String localFileName, HtmlAnchor link) {
		try (InputStream is = link.click().getWebResponse().getContentAsStream();
				OutputStream out = new BufferedOutputStream(new FileOutputStream(localFileName));) {

			// Copies in 1024-byte chunks. numWritten is used only for the debug log.
			byte[] buffer = new byte[1024];
			int numRead;
			long numWritten = 0;

			while ((numRead = is.read(buffer)) != -1) {
				out.write(buffer, 0, numRead);
				numWritten += numRead;
			}
			Logger.debug(localFileName + "\t" + numWritten);
		} catch (FileNotFoundException fnfe) {
			Logger.error(I18N.tr("PdfSaver.fileNameWrong", fnfe.getMessage()));
			new File(localFileName).delete();
		} catch (IOException e) {
			Logger.error(e.getMessage());
			new File(localFileName).delete();
		}

	}
}
