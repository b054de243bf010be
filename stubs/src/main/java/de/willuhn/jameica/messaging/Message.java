/* Stand-in for Jameica's Message (host program, not served by any registry): anything sent over the message bus. */
package de.willuhn.jameica.messaging;

public interface Message {
}
