/*
 * Supplies the site-specific steps for fetching PDF statements. getWebSite first requires the
 * Selenium plugin and then obtains the site object for konto. login then signs in there with the
 * password cached under the bank name and kundennummer.
 */
package de.bravenor.mahoe.banks.bos.jobs;

import de.bravenor.mahoe.banks.bos.BankOfScotland;
import de.bravenor.mahoe.banks.bos.BosUtils;
import de.bravenor.mahoe.banks.bos.web.BosWebAccountInformation;
import de.bravenor.mahoe.banks.bos.web.BosWebSite;
import de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszugPdf;
import de.bravenor.mahoe.jobs.InterfaceMahoeSynchronizeJob;
import de.bravenor.mahoe.utils.PasswdCache;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.util.ApplicationException;

import java.util.Arrays;

/**
 * Mahoe (Jameica Plugin) - BOS Synchronize Job
 * Job to get BOS account statements (Kontoauszüge)
 * 
 * Job zum Holen von BOS Kontoauszügen (Kontoauszüge)
 * 
 */
public class BosSynchronizeJobKontoauszugPDF
        extends AbstractMahoeSynchronizeJobKontoauszugPdf<BosWebAccountInformation> implements InterfaceMahoeSynchronizeJob {

    /* (non-Javadoc)
     * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszugPdf#getWebSite()
     */
    @Override
    protected void getWebSite() throws WebSiteException, ApplicationException {
        // Throws before any site object is created if the Selenium plugin is missing.
        BosUtils.checkSelenium();
        webSite = BosWebSite.getInstance(konto);
    }

    /* (non-Javadoc)
     * @see de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszugPdf#login()
     */
    @Override
    protected void login() throws WebSiteException, ApplicationException {
        final char[] password = PasswdCache.getPassword(BankOfScotland.NAME, kundennummer);
        try {
            webSite.login(password);
        } catch (WebSiteException e) { 
            // A rejected login removes the cached password for this customer number before the
            // error is passed on.
            PasswdCache.revoke(BankOfScotland.NAME, kundennummer);
            throw e;
        }
        // Overwrites the password characters once the site has used them.
        Arrays.fill(password, ' ');
    }

}
