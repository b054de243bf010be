package de.bravenor.mahoe.messages;

import de.bravenor.mahoe.utils.I18N;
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
 * Objects for the messages of the bank.
 */
@SuppressWarnings({
		"squid:S1192",
		"squid:S1700"
})
public class MahoeMessage {

	/**
	 * Build the key used to detect messages that are already stored.
	 *
	 * @param date - Date of the message
	 * @param title - Subject of the message
	 * @return the formatted date and the title, joined with a colon
	 */
	public static String createDuplicationKey(final Date date, final String title) {
		// A new formatter is created on each call, so no SimpleDateFormat instance is shared
		// between threads. The result has the form "dd.MM.yyyy:subject", and a null subject gives
		// "dd.MM.yyyy:null".
		final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
		return sdf.format(date) + ":" + title;
	}

	private String blz;

	private Date date;

	private String id;

	private String message;

	private String subject;

	public MahoeMessage(final String blz, final Date date, final String subject, final String message) {
		super();
		this.blz = blz;
		this.date = date;
		this.subject = subject;
		this.message = this.checkMsgLength(message);
	}

	/**
	 * @return the blz
	 */
	public String getBlz() {
		return blz;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Store the Message in the database and send message to Jameica to build a message
	 * out of it.
	 *
	 * @throws RemoteException
	 * @throws ApplicationException
	 */
	public void saveAsNachricht() throws RemoteException, ApplicationException {
		final Nachricht msg = (Nachricht) Settings.getDBService().createObject(Nachricht.class, null);
		msg.setBLZ(blz);
		msg.setNachricht(message);
		msg.setDatum(date);
		msg.store();
		final String doubleKey = MahoeMessage.createDuplicationKey(date, subject);
		// The key is attached after store() and must be built exactly as existsMessage builds it,
		// or duplicates go undetected.
		msg.setMeta("doubleKey", doubleKey);

		// The import message is sent only after the message has been stored and given its key.
		Application.getMessagingFactory().sendMessage(new ImportMessage(msg));
	}

	/**
	 * @param blz the blz to set
	 */
	public void setBlz(final String blz) {
		this.blz = blz;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(final Date date) {
		this.date = date;
	}

	/**
	 * @param id the id to set
	 */

	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(final String message) {
		this.message = this.checkMsgLength(message);
	}

	/**
	 * @param subject the subject to set
	 */
	public void setSubject(final String subject) {
		this.subject = subject;
	}

	// Maps null to "" and caps long texts. A text of 3999 characters stays unchanged. A text of
	// 5000 characters keeps its first 3900 characters, followed by the truncation note.
	private String checkMsgLength(final String message) {
		String msg = "";
		if (message != null) {
			msg = message.length() < 4000 ? message : message.substring(0, 3900).concat(I18N.tr("MahoeMessage.msgToLongMsg"));
		}

		return msg;
	}
}
