package de.bravenor.mahoe.utils;

import com.gargoylesoftware.htmlunit.WebResponse;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;

import de.willuhn.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.entity.ContentType;

/**
 * Web utilities with the help ob HtmlUnit.
 */
public final class WebUtilsHtmlUnit 
{

    /**
     * Gets a PDF as byte array from a page in HTMLUnit
     * @param link Link element of the PDF
     * @return byte[] with the PDF
     */
    static public byte[] getPdfAsByteArray(HtmlAnchor link) {
        byte[] data = null;
        // Clicking the link fetches the target. The stream is closed by try-with-resources.
        try (InputStream inputStream = link.click().getWebResponse().getContentAsStream()) {
            data = IOUtils.toByteArray(inputStream);
        } catch (IOException e) {
        	Logger.error(e.getMessage());
        }
		// Null when reading the response failed.
		return data;
    }
    

    /**
     * JSONUtil, check JSONResponse
     * @param webResponse The web response object to check
     * @return true if the status of the answer is 200 and the the content-header, false else
     */
    public static boolean webResponseIsJson(WebResponse webResponse)
    {
        boolean answerOK = false;
        // Only status 200 counts, other 2xx do not. The content type must equal application/json,
        // ignoring case.
        if( webResponse.getStatusCode() == 200 &&
            ContentType.APPLICATION_JSON.getMimeType().equalsIgnoreCase(webResponse.getContentType()) )
        {
            answerOK = true;
        }
        else
        {
            Logger.debug("JSON-Check-Status: " + webResponse.getStatusCode());
            Logger.debug("JSON-Check-MimeType: " + webResponse.getContentType());
            // Logs the full body on failure, which may be large.
            Logger.debug("JSON-Check-Inhalt: " + webResponse.getContentAsString());
        }
        return answerOK;
    }
    
    /**
     * Hidden constructor
     */
    private WebUtilsHtmlUnit() { }
}
