package de.bravenor.mahoe.web;

import com.gargoylesoftware.htmlunit.WebClient;

import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.util.ApplicationException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class AbstractWebSite.
 *
 * @param <I>
 *            the generic type of the account information class (implements {@link WebAccountInformation})
 * @param <M>
 *            the class, to extract the messages.
 */
public abstract class AbstractWebSite<I extends WebAccountInformation, M extends AbstractBankMessages>
		implements WebSite<I> {

	/** Die Konstante für den table-Tag */
	protected static final String TABLE_TAG = "table";

	/** Die Konstante für das geschützte Leerzeichen */
	public static final String NON_BREAK_SPACE = "\u00A0";

	/** the WebClient for the bank specific website */
	protected WebClient webClient;

	/** the information specific to the bank at the konto. */
	protected I accountInfo;

	/**
	 * Constructor.
	 * 
	 * @param konto
	 * @throws WebSiteException
	 */
	protected AbstractWebSite(final Konto konto) throws WebSiteException {
		// suppress the htmlunit logging
		Logger.getLogger("com.gargoylesoftware.htmlunit").setLevel(Level.OFF);

		// create the webclient and set the information about the account.
		webClient = getWebClient();
		// getWebClient and getStartdate both run during superclass construction, before subclass
		// field initialisers. They must not depend on subclass instance fields.
		setAccountBasicInfo(konto);
	}

	@Override
	public int getMessages(I accountInfo) throws WebSiteException, ApplicationException {
		// Index 1 is M. This works only when the concrete class extends AbstractWebSite directly
		// with concrete type arguments. Otherwise the casts fail.
		ParameterizedType superClass = (ParameterizedType) getClass().getGenericSuperclass();
		Type type = superClass.getActualTypeArguments()[1];
		@SuppressWarnings("unchecked")
		Class<M> clazz = (Class<M>) type;

		de.willuhn.logging.Logger.debug(clazz.toString());

		M messages;
		try {
			// M needs a constructor taking a WebClient. A new instance is created on every call.
			messages = clazz.getDeclaredConstructor(WebClient.class).newInstance(webClient);
			// Uses the date of the accountInfo parameter, which shadows the field of the same
			// name.
			messages.readMessages(accountInfo.getLastTransactionDate());
			int saveMsg = messages.saveMessage();
			return saveMsg;
		} catch (ApplicationException e) {
			de.willuhn.logging.Logger.error(I18N.tr("AbstractWebSite.getBankMessagesFailed"), e);
			throw e;
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException | SecurityException e) {
			de.willuhn.logging.Logger.error(I18N.tr("AbstractWebSite.instanziateBankMessageClassFailed"), e);
			throw new ApplicationException(I18N.tr("AbstractWebSite.instanziateBankMessageClassFailed"), e);
		}
	}

	/**
	 * Gets the startdate.
	 *
	 * @return the startdate
	 */
	protected abstract Calendar getStartdate();

	/**
	 * Gets the web client for the bank specific website.
	 *
	 * @return the web client for the bank specific website.
	 */
	protected abstract WebClient getWebClient();

	/**
	 * generates the bankspecific account-information and set the basic information in the object.
	 *
	 * @param konto
	 *            the Account (Konto) for which the Information should be read
	 * @throws WebSiteException
	 */
	private void setAccountBasicInfo(Konto konto) throws WebSiteException {
		// create the spezific account info object
		ParameterizedType superClass = (ParameterizedType) getClass().getGenericSuperclass();
		Type type = superClass.getActualTypeArguments()[0];
		@SuppressWarnings("unchecked")
		Class<I> clazz = (Class<I>) type;

		try {
			accountInfo = clazz.newInstance();
			accountInfo.setKonto(konto);

			// Computed once at construction. It is not refreshed for later calls.
			final Date lastTransacDate = Utils.getLastUmsatzDate(konto, getStartdate());
			accountInfo.setLastTransactionDate(lastTransacDate);
		} catch (InstantiationException | IllegalAccessException e) {
			de.willuhn.logging.Logger.error(I18N.tr("AbstractWebSite.settingAccountInformationFailed"));
			throw new WebSiteException(I18N.tr("AbstractWebSite.settingAccountInformationFailed"),
					WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
		}
	}
}
