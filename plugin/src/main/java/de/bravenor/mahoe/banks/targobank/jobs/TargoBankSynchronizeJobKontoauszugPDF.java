package de.bravenor.mahoe.banks.targobank.jobs;

import de.bravenor.mahoe.banks.targobank.web.TargoBankWebAccountInformation;
import de.bravenor.mahoe.banks.targobank.web.TargoBankWebSite;
import de.bravenor.mahoe.jobs.AbstractMahoeSynchronizeJobKontoauszugPdf;
import de.bravenor.mahoe.jobs.InterfaceMahoeSynchronizeJob;
import de.bravenor.mahoe.utils.PasswdCache;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.util.ApplicationException;

import java.util.Arrays;

/**
 * Job implementation to get PDF statements of account (Kontoauszug) for Targo Bank accounts.
 */
public class TargoBankSynchronizeJobKontoauszugPDF
    extends AbstractMahoeSynchronizeJobKontoauszugPdf<TargoBankWebAccountInformation>
    implements InterfaceMahoeSynchronizeJob {

  @Override
  protected void getWebSite() throws WebSiteException, ApplicationException {
    // The same website instance factory is used as in the Kontoauszug job, keyed by the account.
    webSite = TargoBankWebSite.getInstance(konto);
  }

  /**
   * Execute login on the TargoBank website.
   *
   * @throws WebSiteException      Exception while accessing the targobank website
   * @throws ApplicationException  Non-recoverable execption
   */
  @Override
  protected void login() throws WebSiteException, ApplicationException {
    // The array is overwritten with spaces on both the success path and the WebSiteException path,
    // so the clear text is not held after login.
    char[] password = PasswdCache.getPassword("TargoBank", kundennummer);
    try {
      webSite.login(password);
    } catch (WebSiteException e) {
      Arrays.fill(password, ' ');
      throw e;
    }
    Arrays.fill(password, ' ');
  }
}
