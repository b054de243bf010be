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
 * Class to handle folder, download and saving of pdf files with name.
 */
public final class PdfSaver {

    private final File pdfFolder;
    private String fileName;

    /**
     * Carries the dialog result out of the UI-thread lambda, which cannot assign a local variable.
     */
    private static String staticPath;
    
    
    /**
     * Opens a directory dialog in the UI thread and returns the folder selected by the user.
     * 
     * @return Folder selected by user
     */
    public static String getPath() {
        // SWT widgets must be created on the UI thread. syncExec blocks the caller until the
        // dialog is closed, so staticPath is set before it is returned. The result is null if the
        // dialog is cancelled.
        Display.getDefault().syncExec(() -> {
            DirectoryDialog dlg = new DirectoryDialog(GUI.getShell());
            dlg.setText(I18N.tr("PdfSaver.saveFolderDialog"));
            dlg.setMessage(I18N.tr("PdfSaver.saveFolderDialogMsg"));
            staticPath = dlg.open();
        });

        return staticPath;
    }
    
    /**
     * Constructor
     * @param folder   Folder path
     * @throws PdfSaverException
     */
    public PdfSaver(String folder) throws PdfSaverException {
        pdfFolder = new File(folder);
        // Relative paths are rejected so the folder does not depend on the process working
        // directory.
        if (!pdfFolder.isAbsolute()) {
            throw new PdfSaverException(I18N.tr("PdfSaver.folderMustBeAbsolute"));
        }
        if (!pdfFolder.exists()) {
            // mkdirs also fails when the path or a parent already exists as a plain file, which is
            // reported as FOLDER_IS_FILE.
            if (!pdfFolder.mkdirs()) {
                throw new PdfSaverException(
                        I18N.tr("PdfSaver.mkdirFolderFailed",
                                pdfFolder.getParentFile().toString()),
                        PdfSaverExceptionTyp.FOLDER_IS_FILE);
            }
        }
    }

    /**
     * Method to open a save file dialog in the UI thread. Returns the path of the file
     * to save.
     * 
     * @param fileName
     *            Pre-selected name
     * @param path
     *            Path it should open
     * @param filterExtension
     *            Which file extensions will be shown
     * @return File path selected by user. If nothing has been selected it returns
     *         null
     */
    public String getFilePath(String fileName, String path, String[] filterExtension) {

        Display.getDefault().syncExec(() -> {
            FileDialog dlg = new FileDialog(GUI.getShell(), SWT.SAVE);
            dlg.setText(I18N.tr("PdfSaver.saveFolderDialog"));
            // This is the parameter, which shadows the field; the field receives the dialog result
            // below, or null on cancel.
            dlg.setFileName(fileName);
            if (path != null)
                dlg.setFilterPath(path);
            dlg.setFilterExtensions(filterExtension);
            this.fileName = dlg.open();
        });

        return this.fileName;
    }
    
    
    /**
     * Method to download and save a pdf file with filename. <p> Nothing is downloaded
     * if the pdf already exists.
     * 
     * @param fileName  Name of the file
     * @param link      Link from the element
     * @return          True if the file did not exist and has been downloaded
     * @throws PdfSaverException
     */
    public boolean savePdf(String fileName, HtmlAnchor link) throws PdfSaverException {
        boolean saved = false;
        File pdfFile = new File(pdfFolder, fileName);
        // Existing files are never overwritten. true means the file was absent and the download
        // left a file; download logs failures and removes a partially written file.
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
     * Method to download and save a pdf file with: fileName. Gets filename via file
     * dialog if argument boolean askFileName is true
     * 
     * @param fileName
     *            Name of the file
     * @param link
     *            Link for downloading
     * @param askFileName
     *            Boolean telling if filename should be asked with dialog
     * @return True if the file did not exist and has been downloaded
     * @throws PdfSaverException
     */
    public boolean savePdf(String fileName, HtmlAnchor link, boolean askFileName) throws PdfSaverException {
        boolean saved = false;
        File pdfFile;
        
        // A cancelled dialog returns false without downloading anything.
        if (askFileName) {
            String[] filterExtension = { "*.pdf" };
            String selectedPath = getFilePath(fileName, pdfFolder.getAbsolutePath(), filterExtension);
            // dialog cancelled by user
            if (selectedPath == null) {
                return saved;
            }
            pdfFile = new File(selectedPath);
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
     * Methode, um die Datei vom link unter localFileName zu speichern. <p>
     * Für den übergebenen String wird local ein FileOutputStream erstellt und
     * vom link der InputStream mit getContentAsStream geladen. <p>
     * Daraufhin wird der Inhalt in den Outputstream geschrieben.
     * @param localFileName  Pfad der lokalen Datei
     * @param link           Download-Link
     */
    private void download(String localFileName, HtmlAnchor link) {
        // The output file is created only after the click has returned a response. The output
        // stream is closed before the input stream.
        try (InputStream inputStream = link.click().getWebResponse().getContentAsStream()) {
            try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(localFileName))) {
                byte[] buffer = new byte[1024];
                int numRead;
                long numWritten = 0;
                // Copies in 1024-byte chunks; numWritten totals the bytes only for the debug log.
                while((numRead = inputStream.read(buffer)) != -1) {
                 outputStream.write(buffer, 0, numRead);
                 numWritten += numRead;
                }
                Logger.debug(localFileName + "\t" + numWritten);
            }
        } catch (FileNotFoundException e) {
            // Raised when the target cannot be opened for writing, for example when its folder is
            // missing or the path is a directory.
            Logger.error(I18N.tr("PdfSaver.fileNameWrong", e.getMessage()));
        } catch (IOException exception) {
            Logger.error(exception.getMessage());
            new File(localFileName).delete();
        }
    }

}
