package de.bravenor.mahoe.utils;

import de.bravenor.mahoe.banks.santander.web.SantanderWebSite;
import de.bravenor.mahoe.web.AbstractSeleniumWebSite;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.io.FilenameUtils;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Static helpers that download a file through a Selenium browser and hand its content back as
 * bytes, using the downloads directory as the exchange point.
 */
public final class WebUtilsSelenium {

    /**
     * Used as an exact count: both download methods fail unless exactly one new file appears, so a
     * partial file next to a finished one is rejected too.
     */
    private static final int MAX_NUMBER_NEW_FILES = 1;

    /**
     * Ruft die gegebene URL im Browser auf, wodurch die Datei in das Downloads-Verzeichnis heruntergeladen
     * wird. <p>
     *
     * Mit existingFileList wird die Liste der in Downloads bereits bestehenden Files gemerkt. Mit FluentWait
     * wird das Programm gestoppt, bis der Download abgeschlossen ist: solange noch eine *.part-Datei
     * vorhanden ist oder die Anzahl der Dateien die der zuvor bestehenden nicht übersteigt, wird gewartet. <p>
     *
     * Danach wird die Liste der Dateien nach dem Download mit der davor verglichen und geprüft, ob genau
     * eine neue Datei hinzugekommen ist. <p>
     *
     * Diese Datei wird mit Files.readAllBytes als ByteArray eingelesen und schließlich mit Files.delete
     * wieder gelöscht.
     *
     * @return Inhalt der heruntergeladenen Datei
     * @throws WebSiteException wenn der Download fehlschlägt oder nicht genau eine neue Datei entstanden ist
     */
    public static byte[] getSeleniumPdfAsByteArray(final WebDriver driver, final String url) throws WebSiteException {

        byte[] data = null;

        Logger.debug("Downloading file with unknown name, from URL: " + url);

        try {
            final File dir = AbstractSeleniumWebSite.getDownloadsDirectory().toFile();

            // store list of files currently in download directory
            final HashSet<File> existingFileList = new HashSet<>();
            // listFiles returns null if the directory is missing or not a directory; the snapshot
            // then stays empty.
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                existingFileList.addAll(Arrays.asList(fileList));
            }
            int fileCount = existingFileList.size();
            
            // driver.get blocks until a page has loaded, and a download URL never produces one. A
            // one-second timeout plus the ignored TimeoutException lets the call return once the
            // download has started. The previous timeout is restored afterwards.
            Duration oldD = driver.manage().timeouts().getPageLoadTimeout();
            driver.manage().timeouts().pageLoadTimeout(Duration.ofSeconds(1));
            try {
                driver.get(url);
            } catch (TimeoutException e) {
                // ignore since we are waiting for a download
            }
            driver.manage().timeouts().pageLoadTimeout(oldD);
            
            FluentWait<WebDriver> wait = new FluentWait<>(driver)
                    .withTimeout(Duration.ofSeconds(60))
                    .pollingEvery(Duration.ofMillis(200));

            // The FluentWait is used to wait on the download to finish. It waits until no *.part file exists
            // and the number of files in downloads dir is greater than it was before.
            // Only then, the next code is executed.

            // give browser time to create temporary file and start download
            Utils.waitIgnoreThreadInterrupts(1000);

            File[] files = dir.listFiles();

            if (files != null) {
                Logger.debug("Files in download dir: " + files.length);

                // Polls every 200 ms for up to 60 s and throws TimeoutException after that, which
                // becomes TRANSFER_FAILED below. If the directory cannot be listed, the wait is
                // skipped and the count check below fails instead.
                wait.until(wd -> {
                    File[] currentFiles = dir.listFiles();

                    if (currentFiles == null) {
                        Logger.debug("file is still empty");
                        return false;
                    }

                    for (File file : currentFiles) {
                        // once we find a *.part file we return immediately
                        if ("part".equalsIgnoreCase(FilenameUtils.getExtension(file.getName()))) {
                            Logger.debug("*.parts exists. Download still ongoing... " + file.getName());
                            return false;
                        }
                    }

                    Logger.debug("No new files until now");
                    // Done only when no *.part file is left and the file count has grown. For
                    // example, with 3 files before, the wait ends once 4 files are present.
                    return currentFiles.length > fileCount;
                });
            }

            // build list of new files in directory, to make sure there's only one new file not just one partial and one whole file
            final HashSet<File> newFileList = new HashSet<>();
            File[] newFiles = dir.listFiles();
            if (newFiles != null) {
                newFileList.addAll(Arrays.asList(newFiles));
            }
            // File equality compares path names, so a download that reuses the name of an existing
            // file is not counted as new.
            newFileList.removeAll(existingFileList);

            if (newFileList.size() != MAX_NUMBER_NEW_FILES) {
                 Logger.error(I18N.tr("WebUtils.moreThanOneNewFileInDownloadFolderMsg"));
                 throw new WebSiteException(
                         I18N.tr("WebUtils.moreThanOneNewFileInDownloadFolderExp"),
                         WebSiteExceptionTypes.TRANSFER_FAILED);
            }

            final File downloadedFile = newFileList.iterator().next();

            Logger.info(I18N.tr("WebUtils.downloadedFileName")
                    + downloadedFile.getAbsolutePath());

            
            // generate byte[] from download file
            data = Files.readAllBytes(downloadedFile.toPath());
            // Removing the file keeps the downloads directory at its previous state, so the next
            // call's before/after comparison is not distorted by it.
            Files.delete(downloadedFile.toPath());
            return data;

        } catch (IOException | TimeoutException | ApplicationException e) {
            Logger.error(I18N.tr("WebUtils.errorDownloadAccountSheet1"), e);
            throw new WebSiteException(
                    I18N.tr("WebUtils.errorDownloadAccountSheet1"),
                    WebSiteExceptionTypes.TRANSFER_FAILED, e);
        }
    }
    
    /**
     * Klickt den gegebenen Link im Browser an, um dies im DownloadVerzeichnis (Downloads) zu speichern. <p>
     * Dieses Verzeichnis wird zu Beginn überprüft. Daraufhin wird gewartet, bis der Download abgeschlossen
     * ist, indem das Programm gestoppt wird, solange die Anzahl der Dateien im Downloadverzeichnis kleiner
     * ist als die davor plus der Anzahl eins. Außerdem wird überprüft, ob *.parts vorhanden ist. Ist dies der
     * Fall, wird das Programm erstmal angehalten. <p>
     * Nach Beendigung des Downloads wird die Datei gefunden, die nicht auch davor in der Dateiliste
     * aufgeführt wurde, und diese wird ausgelesen und gelöscht.
     *
     * @param linkElement Link, der den Download startet
     * @return Inhalt der heruntergeladenen Datei
     * @throws WebSiteException wenn der Download fehlschlägt oder nicht genau eine neue Datei entstanden ist
     */
    @Deprecated
    public static byte[] getSeleniumPdfAsByteArray(final WebDriver driver,
            final WebElement linkElement) throws WebSiteException {

        byte[] data = null;

        Logger.debug("Downloading file with unknown name");

        try {
            final File dir = AbstractSeleniumWebSite.getDownloadsDirectory().toFile();

            // store list of files currently in download directory
            final HashSet<File> existingFileList = new HashSet<>();
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                existingFileList.addAll(Arrays.asList(fileList));
            }
            int fileCount = existingFileList.size();

            // scroll to element so it is visible
            scrollTo(driver, linkElement, false);
            
            // Ensure loading overlay is not in the way
            SantanderWebSite.waitForLoadingOverlay(driver);

            // wait for element to be clickable
            WebDriverWait clickWait = new WebDriverWait(driver, Duration.ofSeconds(10));
            // Throws TimeoutException after 10 s, which is reported as TRANSFER_FAILED like a
            // failed download.
            clickWait.until(ExpectedConditions.elementToBeClickable(linkElement));
            
            linkElement.click();
            
            // After clicking the FluentWait is used to wait on the download to finish. It waits until no *.part file
            // exists and the number of files in downloads dir is greater than it was before.
            // Only then, the next code is executed.
            
            FluentWait<WebDriver> wait = new FluentWait<>(driver)
                    .withTimeout(Duration.ofSeconds(60))
                    .pollingEvery(Duration.ofMillis(200));

            // give browser time to create temporary file and start download
            Utils.waitIgnoreThreadInterrupts(1000);

            File[] files = dir.listFiles();

            if (files != null) {
                Logger.debug("Files in download dir: " + files.length);

                wait.until(wd -> {
                    File[] currentFiles = dir.listFiles();

                    if (currentFiles == null) {
                        Logger.debug("file is still empty");
                        return false;
                    }

                    for (File file : currentFiles) {
                        // once we find a *.part file we return immediately
                        if ("part".equalsIgnoreCase(FilenameUtils.getExtension(file.getName()))) {
                            Logger.debug("*.parts exists. Download still ongoing... " + file.getName());
                            return false;
                        }
                    }

                    Logger.debug("No new files until now");
                    return currentFiles.length > fileCount;
                });
            }

            // build list of new files in directory, to make sure there's only one new file not just one partial and one whole file
            final HashSet<File> newFileList = new HashSet<>();
            File[] newFiles = dir.listFiles();
            if (newFiles != null) {
                newFileList.addAll(Arrays.asList(newFiles));
            }
            newFileList.removeAll(existingFileList);

            if (newFileList.size() != MAX_NUMBER_NEW_FILES) {
                 // Lists the unexpected files so the log shows what appeared besides, or instead
                 // of, the download.
                 for (File file : newFileList) {
                     Logger.debug(file.getName());
                 }
                 Logger.error(I18N.tr("WebUtils.moreThanOneNewFileInDownloadFolderMsg"));
                 throw new WebSiteException(
                         I18N.tr("WebUtils.moreThanOneNewFileInDownloadFolderExp"),
                         WebSiteExceptionTypes.TRANSFER_FAILED);
            }

            final File downloadedFile = newFileList.iterator().next();

            Logger.info(I18N.tr("WebUtils.downloadedFileName")
                    + downloadedFile.getAbsolutePath());

            // generate byte[] from download file
            data = Files.readAllBytes(downloadedFile.toPath());
            Files.delete(downloadedFile.toPath());
            return data;

        } catch (IOException | TimeoutException | ApplicationException e) {
            Logger.error(I18N.tr("WebUtils.errorDownloadAccountSheet1"), e);
            throw new WebSiteException(
                    I18N.tr("WebUtils.errorDownloadAccountSheet1"),
                    WebSiteExceptionTypes.TRANSFER_FAILED, e);
        }
    }
    
    /**
     * Waits until a file with exactly expectedFileName exists in the downloads directory, then
     * reads and deletes it. Returns null if waiting, reading or deleting fails; the error is only
     * logged. The click happens outside the try, so its exceptions reach the caller.
     */
    public static byte[] getSeleniumPdfAsByteArray(final WebDriver driver,
            final WebElement linkElement, final String expectedFileName) {

        byte[] data = null;

        Logger.debug("Downloading file: " + expectedFileName);

        linkElement.click();

        try {
            FluentWait<WebDriver> wait = new FluentWait<>(driver)
                    .withTimeout(Duration.ofSeconds(60))
                    .pollingEvery(Duration.ofMillis(200));

            File fileToCheck = AbstractSeleniumWebSite.getDownloadsDirectory().resolve(expectedFileName).toFile();

            final Path dir = AbstractSeleniumWebSite.getDownloadsDirectory();
            dir.getNameCount();

            wait.until((wd) -> {
                File[] currentFiles = dir.toFile().listFiles();
                if (currentFiles != null) {
                    for (File file : currentFiles) {
                        // download still ongoing while a *.part file exists
                        if ("part".equalsIgnoreCase(FilenameUtils.getExtension(file.getName()))) {
                            return false;
                        }
                    }
                }
                return fileToCheck.exists();
            });

            // generate byte[] from download file
            data = Files.readAllBytes(fileToCheck.toPath());
            Files.delete(fileToCheck.toPath());

        } catch (ApplicationException | IOException | TimeoutException e) {
            Logger.error(I18N.tr("WebUtils.errorDownloadAccountSheet", expectedFileName),
                    e);
        }

        return data;
    }

    /**
     * Scrollt das gegebene WebElement in den sichtbaren Bereich, am oberen Rand ausgerichtet.
     *
     * @param element
     */
    public static void scrollTo(WebDriver driver, WebElement element) {
        scrollTo(driver, element, true);
    }
    
    
    /**
     * Scrollt das gegebene WebElement in den sichtbaren Bereich.
     *
     * @param element
     * @param scrollTo true: am oberen Rand ausrichten, false: am unteren Rand ausrichten
     */
    public static void scrollTo(WebDriver driver, WebElement element, boolean scrollTo) {
        JavascriptExecutor executor = (JavascriptExecutor) driver;
        // The boolean is inserted into the script as true or false. It is the alignToTop argument
        // of the DOM scrollIntoView.
        String script = "arguments[0].scrollIntoView(" + scrollTo + ");";
        executor.executeScript(script, element);
    }

    // util class, prevent instantiation
    private WebUtilsSelenium() {
    }
}
