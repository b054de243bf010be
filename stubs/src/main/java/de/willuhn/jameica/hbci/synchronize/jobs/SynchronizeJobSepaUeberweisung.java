/* Stand-in for Hibiscus's SynchronizeJobSepaUeberweisung (host program, not served by any registry): sends a SEPA
   transfer (the AuslandsUeberweisung under "ctx.entity"). */
package de.willuhn.jameica.hbci.synchronize.jobs;

public class SynchronizeJobSepaUeberweisung extends AbstractSynchronizeJob {
}
