/* Stand-in for Jameica's Login (host program, not served by any registry): user name and password, kept in the wallet. */
package de.willuhn.jameica.security;

import java.io.Serializable;

public class Login implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String username;
  private final char[] password;

  public Login(String username, char[] password) {
    this.username = username;
    this.password = password;
  }

  public String getUsername() { return username; }

  public char[] getPassword() { return password; }
}
