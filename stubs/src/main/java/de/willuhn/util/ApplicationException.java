/* Stand-in for Jameica's ApplicationException (host program, not served by any registry): an error whose message is meant for the user. */
package de.willuhn.util;

public class ApplicationException extends Exception {
  private static final long serialVersionUID = 1L;

  public ApplicationException() { super(); }
  public ApplicationException(String message) { super(message); }
  public ApplicationException(String message, Throwable cause) { super(message, cause); }
  public ApplicationException(Throwable cause) { super(cause == null ? null : cause.getMessage(), cause); }
}
