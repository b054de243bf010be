package de.bravenor.mahoe.messages;

import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.util.ApplicationException;

import java.util.Date;

/**
 * Implementations read the messages from the bank website first (readMessages), then store them
 * and mark them as read (saveMessage).
 */
public interface InterfaceBankMessages
{

  /**
   * Entnimmt in der Webseite der Bank alle Nachrichten ab einem bestimmten
   * Datum.
   * 
   * @throws WebSiteException
   *           Wenn die Nachrichten-Seite auf der Bank-Webseite nicht
   *           erreichbar ist.
   * @throws ApplicationException
   *           Wenn das Auslesen der Seite nicht m&ouml;glich ist.
   */
  public abstract void readMessages(Date minDate) throws WebSiteException, ApplicationException;

  /**
   * Speichert die einzelnen Nachrichteninhalte als Nachricht in die Jameica
   * Datenbank und markiert diese von der Bank-Seite als gelesen.
   * 
   * @return Anzahl der tats&auml;chlich gespeicherten Nachrichten.
   * @throws ApplicationException
   */
  public abstract int saveMessage() throws ApplicationException;

  /**
   * saveMessage calls this only after the message was stored. An ApplicationException here ends
   * saveMessage for all remaining messages.
   */
  public abstract void markAsRead(MahoeMessage message) throws ApplicationException;

}
