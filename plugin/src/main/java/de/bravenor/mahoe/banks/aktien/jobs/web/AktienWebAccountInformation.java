/*
 * Account information for stock depots; the bank-specific save hook is empty, so it stores nothing
 * extra.
 */
package de.bravenor.mahoe.banks.aktien.jobs.web;

import de.bravenor.mahoe.web.AbstractWebAccountInformation;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

public class AktienWebAccountInformation extends AbstractWebAccountInformation {

  @Override
  protected void saveBankSpecificInfo(ProgressMonitor monitor) throws ApplicationException {
    // Nichts zu tun
  }
}
