package de.bravenor.mahoe.messages;

import com.gargoylesoftware.htmlunit.WebClient;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Nachricht;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Listet die auf einer Bank-Webseite verf&uuml;gbaren Nachrichten auf und kann
 * diese in die Jameica-Datenbank &uuml;bernehmen.
 * 
 */
public abstract class AbstractBankMessages implements InterfaceBankMessages
{
  /**
   * Wird von Klassen verwendet, die noch nicht implementiert wurden.
   */
  public static final String NOT_IMPLEMENTED = "Noch nicht implementiert.";

  protected WebClient webclient;

  protected List<MahoeMessage> messages;

  /**
   * Pr&uuml;ft anhand von Datum und Betreff, ob zu der Bankleitzahl bereits
   * eine gleiche Nachricht in Jameica gespeichert ist.
   * 
   * @param blz
   *          Bankleitzahl des zu pr&uuml;fenden Bankkontos.
   * @param date
   *          Datum des Nachrichteneingangs.
   * @param subject
   *          Betreff der Nachricht.
   * @return true, wenn die Nachricht bereits existiert.
   */
  public static boolean existsMessage(String blz, Date date, String subject)
  {
    // The key is the receipt time in minutes followed directly by the subject, with no separator.
    // It must use the same pattern as MahoeMessage.saveAsNachricht, or stored messages are never
    // recognised. Seconds are dropped, so two messages in the same minute with the same subject
    // count as one.
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);
    String date2 = sdf.format(date);
    String keyToTest = date2 + subject;
    Logger.debug("Key der neuen Nachricht: " + keyToTest);
    boolean exist = false;

    try
    {
      DBIterator<Nachricht> messages = getBankMessages(blz);
      while (messages.hasNext())
      {
        Nachricht msg = messages.next();
        // Stored messages without a doubleKey yield "", which never matches because keyToTest
        // always contains the date part.
        String keyFormDb = msg.getMeta("doubleKey", "");
        Logger.debug("Key der gespeicherten Nachricht: " + keyFormDb);
        if (keyFormDb.equals(keyToTest))
        {
          exist = true;
          break;
        }
      }
    }
    catch (RemoteException e)
    {
      // On a database error the method returns false, so the message is treated as not yet stored.
      Logger.error(I18N.tr("AbstractBankMessages.compareFailed"), e);
    }
    return exist;
  }

  /**
   * Returns every message stored under this bank code; existsMessage scans them one by one.
   */
  private static DBIterator<Nachricht> getBankMessages(String blz) throws RemoteException
  {
    HBCIDBService service = Settings.getDBService();
    DBIterator<Nachricht> list = service.createList(Nachricht.class);
    list.addFilter("blz=?", new Object[] { blz });
    return list;
  }

  /**
   * Konstruktor. Er initialisiert das Webclient Objekt.
   * 
   * @param webClient
   *          ein vorbereitetes Webclient Objekt.
   */
  public AbstractBankMessages(WebClient webClient)
  {
    webclient = webClient;
    // Starts empty; readMessages in the subclasses fills it and saveMessage works through it.
    messages = new ArrayList<MahoeMessage>();
  }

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
  @Override
  public abstract void readMessages(Date minDate) throws WebSiteException, ApplicationException;

  /*
   * (non-Javadoc)
   * 
   * @see de.bravenor.mahoe.messages.InterfaceBankMessages#saveMessage()
   */
  @Override
  public int saveMessage() throws ApplicationException
  {
    int savedMsg = 0;
    // Each message is stored before it is marked as read, so a message that fails to store stays
    // unread on the bank site. An ApplicationException from storing or marking stops the loop, and
    // the remaining messages stay unsaved.
    for (MahoeMessage mahoeMsg : messages)
    {
      try
      { // Erst speichern und dann markieren.
        mahoeMsg.saveAsNachricht();
        markAsRead(mahoeMsg);
        String text = I18N.tr("AbstractBankMessages.newBankMessage");
        Application.getMessagingFactory().sendMessage(new StatusBarMessage(text, StatusBarMessage.TYPE_SUCCESS));
        savedMsg++;
      }
      catch (RemoteException e)
      {
        Logger.error(I18N.tr("AbstractBankMessages.storeFailed"), e);
        try
        { // Nachricht direkt anzeigen
          // If storing fails, the user sees the text directly. If that fails too, the loop is
          // aborted.
          Application.getCallback().notifyUser(mahoeMsg.getMessage());
        }
        catch (Exception e1)
        {
          throw new ApplicationException(I18N.tr("AbstractBankMessages.viewFailed"), e1);
        }
      }
    }
    // Counts only messages both stored and marked; messages only shown to the user are not
    // included.
    return savedMsg;
  }
}
