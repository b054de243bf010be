/* Stand-in for Jameica's messaging factory (host program, not served by any registry): delivers each sent message, in the
 * sender's thread, to every registered consumer that expects its type. A failing consumer is logged and skipped. */
package de.willuhn.jameica.messaging;

import de.willuhn.logging.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessagingFactory {
  // copy-on-write: consumers may unregister themselves while a message is delivered
  private final List<MessageConsumer> consumers = new CopyOnWriteArrayList<>();

  public void registerMessageConsumer(MessageConsumer consumer) {
    if (consumer != null && !consumers.contains(consumer)) consumers.add(consumer);
  }

  public void unRegisterMessageConsumer(MessageConsumer consumer) { consumers.remove(consumer); }

  public void sendMessage(Message message) {
    if (message == null) return;
    for (MessageConsumer c : consumers) {
      if (!expects(c, message)) continue;
      try {
        c.handleMessage(message);
      } catch (Exception e) {
        Logger.error("message consumer " + c.getClass().getName() + " failed: " + e.getMessage(), e);
      }
    }
  }

  private static boolean expects(MessageConsumer c, Message m) {
    Class<?>[] types = c.getExpectedMessageTypes();
    if (types == null) return true;
    for (Class<?> t : types)
      if (t.isInstance(m)) return true;
    return false;
  }
}
