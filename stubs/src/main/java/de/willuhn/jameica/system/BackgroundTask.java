/* Stand-in for Jameica's BackgroundTask (host program, not served by any registry): a task run with a progress monitor, which can be interrupted. */
package de.willuhn.jameica.system;

import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

public interface BackgroundTask {
  void run(ProgressMonitor monitor) throws ApplicationException;
  void interrupt();
  boolean isInterrupted();
}
