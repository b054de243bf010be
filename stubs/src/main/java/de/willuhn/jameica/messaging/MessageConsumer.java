/* Stand-in for Jameica's MessageConsumer (host program, not served by any registry): receives the messages of the types it expects;
 * consumers whose autoRegister() is true are registered by the host at start. */
package de.willuhn.jameica.messaging;

public interface MessageConsumer {
  /** The message classes delivered to this consumer; null means all. */
  @SuppressWarnings("rawtypes")
  Class[] getExpectedMessageTypes();

  void handleMessage(Message message) throws Exception;

  boolean autoRegister();
}
