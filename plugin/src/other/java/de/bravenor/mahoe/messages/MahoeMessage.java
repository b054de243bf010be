/*
 * Holds one bank message (bank code, date, subject, text) and writes it into the Jameica database
 * as a Nachricht. saveAsNachricht stores the record, then attaches a "doubleKey" meta value of
 * formatted date plus subject, then announces the record with an ImportMessage.
 * AbstractBankMessages.existsMessage rebuilds the same key to find duplicates, so both date
 * patterns must stay identical.
 */
package de.bravenor.mahoe.messages;

import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.messaging.ImportMessage;
import de.willuhn.jameica.hbci.rmi.Nachricht;
import de.willuhn.jameica.system.Application;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Beinhaltet die Daten einer Nachricht der Bank,
 * 
 */
public class MahoeMessage
{
  private String blz;

  private Date date;

  private String id;

  private String message;

  private String subject;

  public MahoeMessage(String blz, Date date, String subject, String message)
  {
    this.blz = blz;
    this.date = date;
    this.subject = subject;
    this.message = message;
  }

  public String getBlz()
  {
    return blz;
  }

  public Date getDate()
  {
    return date;
  }

  public String getId()
  {
    return id;
  }

  public String getMessage()
  {
    return message;
  }

  public String getSubject()
  {
    return subject;
  }

  /**
   * The subject is not stored as a field of the Nachricht; it only goes into the duplicate key.
   */
  public void saveAsNachricht() throws RemoteException, ApplicationException
  {
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);
    Nachricht msg = (Nachricht) Settings.getDBService().createObject(Nachricht.class, null);
    msg.setBLZ(blz);
    msg.setNachricht(message);
    msg.setDatum(date);
    msg.store();
    // The key has minute precision, so two messages with equal subject within one minute count as
    // duplicates.
    String doubleKey = sdf.format(date) + subject;
    msg.setMeta("doubleKey", doubleKey);
    Application.getMessagingFactory().sendMessage(
        new ImportMessage(msg));
  }

  public void setBlz(String blz)
  {
    this.blz = blz;
  }

  public void setDate(Date date)
  {
    this.date = date;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public void setSubject(String subject)
  {
    this.subject = subject;
  }
}
