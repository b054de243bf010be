package de.bravenor.mahoe.messages;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.bravenor.mahoe.web.WebAccountInformation;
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
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Statics for check and saving a message.
 */
@SuppressWarnings("squid:S00116")
public abstract class AbstractBankMessages<C, I> implements InterfaceBankMessages {

	public static final String NOT_IMPLEMENTED = "Noch nicht implementiert.";

	/**
	 * Check if the message already in the database by date and subject. Can be for example the date and the message itself.
	 *
	 * @param msg - Message to check the database
	 * @return is in database or not
	 */
	public static boolean existsMessage(final MahoeMessage msg) {
		// Duplicates are matched by day and subject within the message's blz; the message text is
		// not compared.
		return AbstractBankMessages.existsMessage(msg.getBlz(), msg.getDate(), msg.getSubject());

	}

	/**
	 * Check if the message already in the database by date and subject. Can be for example the date and the message itself.
	 *
	 * @param blz - Bankleitzahl for the local database
	 * @param date - date of the message
	 * @param subject - subject of the message
	 * @return is in database or not
	 */
	public static boolean existsMessage(final String blz, final Date date, final String subject) {
		// The key holds only the day and the subject, so two messages on the same day with the
		// same subject count as one.
		final String keyToTest = MahoeMessage.createDuplicationKey(date, subject);

		Logger.debug("Key der neuen Nachricht: " + keyToTest);

		boolean exist = false;
		try {
			final DBIterator<Nachricht> messages = AbstractBankMessages.getBankMessages(blz);
			while (messages.hasNext()) {
				final Nachricht msg = messages.next();
				// Stored messages without a doubleKey fall back to "" and never match, because a
				// generated key always contains ':'.
				final String keyFormDb = msg.getMeta("doubleKey", "");
				Logger.debug("Keyvergleich, neue Nachricht/gespeicherte Nachricht:\n" + keyToTest + "\n" + keyFormDb);
				if (keyFormDb.equals(keyToTest)) {
					exist = true;
					break;
				}
			}
		} catch (final RemoteException e) {
			// On a database error this returns false, so the message is treated as new.
			Logger.error(I18N.tr("AbstractBankMessages.compareFailed"), e);
		}

		return exist;
	}

	/**
	 * Load all bank messages for this blz.
	 *
	 * @param blz - Bankleitzahl for the local database
	 * @return list which walks through all available messages for this blz
	 * @throws RemoteException
	 */
	public static DBIterator<Nachricht> getBankMessages(final String blz) throws RemoteException {
		final HBCIDBService service = Settings.getDBService();
		final DBIterator<Nachricht> list = service.createList(Nachricht.class);
		// Only the blz filters the result, and no order is set.
		list.addFilter("blz=?", new Object[] { blz });

		return list;
	}

	protected List<MahoeMessage> messages;

	protected C webclient;

	protected final I accountInfo;

	/**
	 * Constructor
	 */
	protected AbstractBankMessages(final C webClient, final I accountInfo) {
		this.webclient = webClient;
		this.accountInfo = accountInfo;
		this.messages = new ArrayList<MahoeMessage>();
	}

	/**
	 * Determine the date of the newest stored bank message for the account's blz.
	 *
	 * @param accountInfo - account information with the blz
	 * @return date of the newest message, 01.01.2000 if there is none
	 */
	public Date getLastMsgDate(final WebAccountInformation accountInfo) {
		// This fallback is returned when there are no messages or the query fails.
		LocalDate lastMsgDate = LocalDate.of(2000, 1, 1);

		try {
			final String blz = accountInfo.getKonto().getBLZ();
			final DBIterator<Nachricht> bankMsgs = AbstractBankMessages.getBankMessages(blz);
			while (bankMsgs.hasNext()) {
				final Nachricht msg = bankMsgs.next();

				final LocalDate date = Utils.dateToLocalDate(msg.getDatum());
				// The comparison is strict, so messages on the same day keep the first date found.
				if (date.isAfter(lastMsgDate)) {
					lastMsgDate = date;
				}
			}
		} catch (final RemoteException e) {
			Logger.error(I18N.tr("AbstractBankMessages.erreRetrievingLastMsgDate", e.getLocalizedMessage()), e);
		}

		return Utils.localDateToDate(lastMsgDate);
	}

	/* (non-Javadoc)
	 * @see de.bravenor.mahoe.messages.InterfaceBankMessages#readMessages(java.util.Date)
	 */
	@Override
	public abstract void readMessages(final Date date) throws WebSiteException, ApplicationException;

	/* (non-Javadoc)
	 * @see de.bravenor.mahoe.messages.InterfaceBankMessages#saveMessage()
	 */
	@Override
	public int saveMessage() throws ApplicationException {
		int savedMsg = 0;

		for (final MahoeMessage mahoeMsg : messages) {
			try {
				// The database check repeats here because addMessage does not compare against the
				// in-memory list. Within one batch, the second of two equal messages is caught
				// once the first has been stored.
				if (!existsMessage(mahoeMsg)) {
					mahoeMsg.saveAsNachricht();
				}
				// Every message in the list is marked as read and counted, including ones already
				// in the database, so the count is not the number of newly stored messages.
				this.markAsRead(mahoeMsg);
				final String text = I18N.tr("AbstractBankMessages.newBankMessage");
				Application.getMessagingFactory().sendMessage(new StatusBarMessage(text, StatusBarMessage.TYPE_SUCCESS));

				savedMsg++;
			} catch (final RemoteException e) {
				Logger.error(I18N.tr("AbstractBankMessages.storeFailed"), e);
				try {
					// If storing fails, the text is shown to the user instead. A failure to show
					// it aborts the loop, and the remaining messages are skipped.
					Application.getCallback().notifyUser(mahoeMsg.getMessage());
				} catch (final Exception e1) {
					throw new ApplicationException(I18N.tr("AbstractBankMessages.viewFailed"), e1);
				}
			}
		}

		return savedMsg;
	}

	/**
	 * See if the added message if already in the database. If not add to the list
	 *
	 * @param msg - Message to add
	 */
	protected void addMessage(final MahoeMessage msg) {
		if (existsMessage(msg)) {
			Logger.info("Message exists already. " + msg.getBlz() + "-" + msg.getDate() + "-" + msg.getSubject());
		} else {
			Logger.info("Adding message: " + msg.getBlz() + "-" + msg.getDate() + "-" + msg.getSubject());
			messages.add(msg);
		}
	}
}
