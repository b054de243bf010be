/* Stand-in for Jameica's JameicaAuthenticator (host program, not served by any registry): the handle passed to the
 * callback when a login (e.g. for the proxy) is needed. */
package de.willuhn.jameica.security;

public class JameicaAuthenticator {
}
