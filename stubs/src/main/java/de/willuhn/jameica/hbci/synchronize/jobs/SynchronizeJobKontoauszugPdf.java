/* Stand-in for Hibiscus's SynchronizeJobKontoauszugPdf (host program, not served by any registry): fetches the PDF
   statements of an account. */
package de.willuhn.jameica.hbci.synchronize.jobs;

public class SynchronizeJobKontoauszugPdf extends AbstractSynchronizeJob {
}
