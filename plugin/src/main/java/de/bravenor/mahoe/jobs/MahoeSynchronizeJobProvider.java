package de.bravenor.mahoe.jobs;

import de.willuhn.jameica.hbci.synchronize.SynchronizeJobProvider;

/**
 * Schnittstelle der Job-Provider des Mahoe-Backends. Das Backend findet seine Provider als die
 * Klassen, die diese Schnittstelle implementieren.
 */
public interface MahoeSynchronizeJobProvider extends SynchronizeJobProvider {
}
