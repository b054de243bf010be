/* Stand-in for Jameica's ProgressMonitor (host program, not served by any registry): receives progress, status and log lines of a running task. */
package de.willuhn.util;

public interface ProgressMonitor {
  int STATUS_RUNNING = 1;
  int STATUS_DONE = 2;
  int STATUS_CANCEL = 3;
  int STATUS_ERROR = 4;

  void setPercentComplete(int percent);
  void addPercentComplete(int percent);
  void setStatus(int status);
  void setStatusText(String text);
  void log(String msg);
}
