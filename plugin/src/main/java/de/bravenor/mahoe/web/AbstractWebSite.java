package de.bravenor.mahoe.web;

import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.util.ApplicationException;

import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Part of myHBCIonline (Mahoe)
 * @param <C>
 *            The client that should be used to communicate with the bank.
 * @param <I>
 *            The generic type of the account information that contains
 *            sensitive bank account information.
 * @param <M>
 *            The generic type of the message object that stores all bank
 *            messages in the Jameica database.
 *
 */
public abstract class AbstractWebSite<C, I extends WebAccountInformation, M extends AbstractBankMessages<C, I>>
		implements WebSite<I> {

	/**
	 * A simple common constant for a specific html tag
	 */
	protected static final String TABLE_TAG = "table";

	/**
	 * The unicode of html <code>&nbsp;</code>.
	 */
	public static final String NON_BREAK_SPACE = "\u00A0";

	/**
	 * Gets the generic class parameter of a generic super class by walking up
	 * the class hierarchy of the given sub class.
	 *
	 * @param parameterizedSubClass
	 *            The class that inherits the generic super class.
	 * @param genericSuperClass
	 *            Generic super class.
	 * @param pos
	 *            The position of the generic parameter.
	 * @return The generic parameter class.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getGenericClassParameter(final Class<?> parameterizedSubClass,
			final Class<?> genericSuperClass, final int pos) {
		// Maps type variables of intermediate generic classes to the concrete classes bound
		// further down. For example, with X extends AbstractSeleniumWebSite<FooInfo, FooMsgs>,
		// asking for AbstractWebSite position 1 finds the variable I, which the mapping resolves
		// to FooInfo.
		Map<TypeVariable<?>, Class<?>> mapping = new ConcurrentHashMap<>();
		Class<?> klass = parameterizedSubClass;
		while (klass != null) {
			final Type type = klass.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				final ParameterizedType parType = (ParameterizedType) type;
				final Type rawType = parType.getRawType();
				if (rawType == genericSuperClass) {
					// pos must be smaller than the number of type arguments, or an
					// ArrayIndexOutOfBoundsException is thrown.
					final Type typ = parType.getActualTypeArguments()[pos];
					if (typ instanceof Class<?>) {
						return (Class<T>) typ;
					}
					// Returns null when no class on the walked path bound this variable to a
					// concrete class.
					return (Class<T>) mapping.get(typ);
				}
				final Type[] vars = ((GenericDeclaration) parType.getRawType())
						.getTypeParameters();
				final Type[] args = parType.getActualTypeArguments();
				for (int i = 0; i < vars.length; i++) {
					if (args[i] instanceof Class<?>) {
						mapping.put((TypeVariable<?>) vars[i], (Class<?>) args[i]);
					} else {
						mapping.put((TypeVariable<?>) vars[i], mapping.get(args[i]));
					}
				}
				// Continues from the raw type so that the next getGenericSuperclass call sees how
				// that class parameterizes its own parent.
				klass = (Class<?>) rawType;
			} else {
				klass = klass.getSuperclass();
			}
		}
		// Reached only when genericSuperClass never appears as a parameterized superclass of the
		// given class.
		throw new IllegalArgumentException(
				I18N.tr("AbstractWebSite.noSuperGenericSuperType", 
						parameterizedSubClass, genericSuperClass));
	}

	/**
	 * The basic account information.
	 */
	protected I accountInfo;

	/**
	 * The client that should be used to communicate with the bank.
	 */
	protected C webClient;

	/**
	 * Sets some basic information for the account in order to initialise the
	 * bank specific values.
	 *
	 * @param konto
	 *            The Jameica konto object with basis information.
	 * @throws WebSiteException
	 *             If any error occurs the exact cause can be find in the
	 *             {@link WebSiteExceptionTypes}.
	 */
	protected AbstractWebSite(final Konto konto) throws WebSiteException {
		// Deaktiviere HtmlUnit Warning-Meldungen
		final Logger htmlUnitLogger = Logger.getLogger("com.gargoylesoftware.htmlunit");
		htmlUnitLogger.setLevel(Level.OFF);

		// Runs the subclass override before the subclass's own fields are initialized. Overrides
		// must therefore not depend on those fields.
		webClient = getWebClient();
		setAccountBasicInfo(konto);
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMessages(final I accountInfo) throws WebSiteException, ApplicationException {

		final Class<M> bankMessageClazz = getGenericClassParameter(getClass(),
				AbstractWebSite.class, 2);
		final Class<M> accountInfoClazz = getGenericClassParameter(getClass(),
				AbstractWebSite.class, 1);
		final Class<C> webClientClass = getGenericClassParameter(getClass(), AbstractWebSite.class, 0);
		try {
			final M messages = bankMessageClazz
					.getDeclaredConstructor(webClientClass, accountInfoClazz)
					.newInstance(webClient, this.accountInfo);

			final Date lastMsgDate = messages.getLastMsgDate(accountInfo);
			final Date lastTransactionDate = accountInfo.getLastTransactionDate();
			// The earlier of the two dates is used. Both must be non-null.
			final Date startDate = lastMsgDate.before(lastTransactionDate) ? lastMsgDate
					: lastTransactionDate;

			messages.readMessages(startDate);

			return messages.saveMessage();

		} catch (final ApplicationException e) {
			de.willuhn.logging.Logger.error(I18N.tr("AbstractWebSite.getBankMessagesFailed"), e);
			throw e;
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			de.willuhn.logging.Logger.error(
					I18N.tr("AbstractWebSite.instanziateBankMessageClassFailed"), e);
			throw new ApplicationException(
					I18N.tr("AbstractWebSite.instanziateBankMessageClassFailed"), e);
		}
	}

	/**
	 * The start date the oldest transactions and so on should be retrieved from
	 * the bank accounts web page.
	 *
	 * @return The oldest date for any processing on the bank accounts web page.
	 */
	protected abstract Calendar getStartdate();

	/**
	 * @return The client that should be used to communicate with the bank.
	 * */
	protected abstract C getWebClient();

	/**
	 * Initialise the site with the setting information.
	 *
	 * @param konto
	 *            The Jameica account information that contains the sensitive
	 *            information like bank party, product name, ...
	 * @throws WebSiteException
	 */
	protected final void setAccountBasicInfo(final Konto konto)
			throws WebSiteException {

		final Class<I> clazz = getGenericClassParameter(getClass(), AbstractWebSite.class, 1);

		try {
			this.accountInfo = clazz.getDeclaredConstructor().newInstance();
			this.accountInfo.setKonto(konto);

			// getStartdate is abstract and is called here while the constructor is still running.
			final Date lastTransacDate = Utils.getLastUmsatzDate(konto, getStartdate());
			this.accountInfo.setLastTransactionDate(lastTransacDate);

			boolean stayLoggedIn = false;
			// Without an account the value stays false. A missing meta entry defaults to "NEIN".
			if (konto != null) {
				stayLoggedIn = Utils.getBooleanFromYesNoString(
						konto.getMeta("Angemeldet bleiben", "NEIN"));
			}

			this.accountInfo.setStayLoggedIn(stayLoggedIn);

		} catch (InstantiationException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException | SecurityException | RemoteException e) {
			de.willuhn.logging.Logger.error(I18N.tr("AbstractWebSite.settingAccountInformationFailed"));
			throw new WebSiteException(I18N.tr("AbstractWebSite.settingAccountInformationFailed"), 
					WebSiteExceptionTypes.READ_ACCOUNT_DETAILS_FAILED, e);
		}
	}

}
