/* Stand-in for Jameica's OperationCanceledException (host program, not served by any registry): thrown when the user cancels. */
package de.willuhn.jameica.system;

public class OperationCanceledException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public OperationCanceledException() { super(); }
  public OperationCanceledException(String message) { super(message); }
}
