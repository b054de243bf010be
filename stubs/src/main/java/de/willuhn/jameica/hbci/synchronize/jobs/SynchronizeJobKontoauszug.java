/* Stand-in for Hibiscus's SynchronizeJobKontoauszug (host program, not served by any registry): fetches the
   transactions and balance of an account. */
package de.willuhn.jameica.hbci.synchronize.jobs;

public class SynchronizeJobKontoauszug extends AbstractSynchronizeJob {
}
