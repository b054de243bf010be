package de.bravenor.mahoe.assistant;

import de.bravenor.mahoe.Settings;
import de.bravenor.mahoe.banks.aktien.assistant.AktienAccountMigrator;
import de.bravenor.mahoe.banks.bsh.assistant.BshAccountMigrator;
import de.bravenor.mahoe.banks.santander.assistant.SantanderAccountMigrator;
import de.bravenor.mahoe.banks.targobank.assistant.TargoBankAccountMigrator;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.messaging.Message;
import de.willuhn.jameica.messaging.MessageConsumer;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.messaging.SystemMessage;
import de.willuhn.jameica.plugin.Plugin;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dieses MessageHandling kommuniziert mit dem Messagebus von Jameica und
 * erwartet eine SystemMessage bezüglich des Starts. Ist diese SystemMessage
 * vorhanden, dann werden mittels Kommunikation mit den installierten Plugins
 * vorkommende alte MAHOE-Buchungen importiert und in neue Ausprägungen der
 * Buchungen gemappt.
 * 
 */
public class MahoeUpdateHandler implements MessageConsumer {
	/**
	 * Liste von verfügbaren MAHOE-Importern.
	 */
	private final transient Set<Class<? extends AccountMigrator>> accountMigrators = new HashSet<>();

	/**
	 * Erzeugt ein Update-Handler. Dabei wird die Liste der unterstützten
	 * Migratoren ergnzt.
	 */
	public MahoeUpdateHandler() {
		// A HashSet does not keep insertion order, so the migrators run in no fixed order. Each
		// class is held once, so adding it twice does not run it twice.
		accountMigrators.add(AktienAccountMigrator.class);
		accountMigrators.add(BshAccountMigrator.class);
		accountMigrators.add(SantanderAccountMigrator.class);
		accountMigrators.add(TargoBankAccountMigrator.class);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.willuhn.jameica.messaging.MessageConsumer#autoRegister()
	 */
	@Override
	public boolean autoRegister() {
		// Returning true lets Jameica register this consumer at startup without an explicit call.
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.willuhn.jameica.messaging.MessageConsumer#getExpectedMessageTypes()
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Class[] getExpectedMessageTypes() {
		// Only SystemMessages are delivered, which the cast in handleMessage relies on.
		return new Class[] { SystemMessage.class };
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.willuhn.jameica.messaging.MessageConsumer#handleMessage(de.willuhn.jameica.messaging.Message)
	 */
	@Override
	public void handleMessage(final Message message) throws ApplicationException {
		SystemMessage sysMsg = (SystemMessage) message;
		// Only status code 1, logged as system start, triggers the work. Other system messages are
		// ignored and the consumer stays registered until code 1 arrives.
		if (sysMsg.getStatusCode() == 1) {
			Logger.debug("System gestartet. Nun kann der Migrator gestartet werden.");
			// Order matters. Old plugins are migrated first and their accounts switched to the new
			// backend. Then all accounts get their version updates. Then the one-time backend
			// rename runs. An ApplicationException from the first two steps leaves the method, so
			// unregister is skipped.
			checkOldPlugins();
			updateAccounts();
			pluginUpdate();
			checkBosAccount();
			// Unregistering ensures the whole sequence runs at most once per application run.
			unregister();
		}
	}

	/**
	 * Only shows a status bar hint. Nothing is blocked if the plugin is missing.
	 */
	private void checkBosAccount() {
		boolean existsBosAcc = existsBosAccount();
		if (existsBosAcc) {
			// Check ob Selenium installiert ist.
			boolean seleniumInstalled = isSeleniumInstalled();
			if (!seleniumInstalled) {
				// Message senden.
				StatusBarMessage message = new StatusBarMessage(I18N.tr("MahoeUpdateHandler.seleniumPluginNeeded"),
						StatusBarMessage.TYPE_ERROR);
				Application.getMessagingFactory().sendMessage(message);
			}
		}
	}

	/**
	 * This method only ever sets the flag to true and never back to false. Once recorded, it stays
	 * true in the settings even if the plugin is removed later.
	 */
	private boolean isSeleniumInstalled() {
		List<Plugin> plugins = Application.getPluginLoader().getInstalledPlugins();
		for (Plugin plugin : plugins) {
			if ("hibiscus.scripting.selenium".equals(plugin.getManifest().getName())) {
				Settings.setSeleniumInstalled(true);
				break;
			}
		}
		return Settings.isSeleniumInstalled();
	}

	/**
	 * Stops at the first account with BLZ 50220500. A RemoteException is logged and reported as
	 * "no such account", so no hint is shown.
	 */
	private boolean existsBosAccount() {
		boolean existsBosAcc = false;

		try {
			HBCIDBService dbService = de.willuhn.jameica.hbci.Settings.getDBService();
			DBIterator<Konto> accounts = dbService.createList(Konto.class);
			while (accounts.hasNext()) {
				Konto account = accounts.next();
				if ("50220500".equals(account.getBLZ())) {
					existsBosAcc = true;
					break;
				}
			}
		} catch (RemoteException e) {
			Logger.error(I18N.tr("MahoeUpdateHandler.errorLoopingAccounts"), e);
		}
		return existsBosAcc;
	}

	/**
	 * Über die Liste der verfügbaren Migratoren wird das Aufräumen der alten
	 * Scripting-Module initiiert.
	 * 
	 * @throws ApplicationException
	 *             im Fehlerfall.
	 */
	private void checkOldPlugins() throws ApplicationException {
		// Every migrator sees every installed plugin. Each migrator decides in migrate whether a
		// plugin concerns it.
		List<Plugin> plugins = Application.getPluginLoader().getInstalledPlugins();
		Constructor<? extends AccountMigrator> cons;
		for (Class<? extends AccountMigrator> clazz : accountMigrators) {
			try {
				// Each migrator needs a public no-argument constructor. Reflection errors only
				// skip that migrator. An ApplicationException from migrate is not caught and ends
				// the whole loop.
				cons = clazz.getConstructor();
				AccountMigrator accountMigrator = cons.newInstance();
				for (Plugin plugin : plugins) {
					accountMigrator.migrate(plugin);
				}
			} catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException
					| IllegalArgumentException | InvocationTargetException e) {
				Logger.error(I18N.tr("MahoeUpdateHandler.checkforOldScriptingModulesFailed", e.getMessage()), e);
			}
		}
	}

	/**
	 * Einmalig wird ein Backend-Update durchgeführt.
	 */
	private void pluginUpdate() {
		// The flag is set even if updateToNewBackenClass logged an error, because that method
		// catches everything itself. The update is therefore never retried.
		if (!Settings.isBackEndClassUpdated()) {
			updateToNewBackenClass();
			Settings.setBackEndClassUpdated(true);
		}
	}

	/**
	 * Abmeldung vom Messagebus des Jameica-Core.
	 */
	private void unregister() {
		Application.getMessagingFactory().unRegisterMessageConsumer(this);
	}

	/**
	 * Scannt alle vorhandenen Konten und bringt diese in ein konsisteneres
	 * Erscheinungsbild
	 * 
	 * @throws ApplicationException
	 *             im Fehlerfall
	 */
	private void updateAccounts() throws ApplicationException {
		Constructor<? extends AccountMigrator> cons;
		for (Class<? extends AccountMigrator> clazz : accountMigrators) {
			try {
				cons = clazz.getConstructor();
				AccountMigrator accountMigrator = cons.newInstance();
				// Each migrator gets its own fresh account list. A RemoteException stops the
				// remaining accounts for that migrator only.
				HBCIDBService dbService = de.willuhn.jameica.hbci.Settings.getDBService();
				DBIterator<Konto> accounts = dbService.createList(Konto.class);
				while (accounts.hasNext()) {
					Konto account = accounts.next();
					accountMigrator.update(account);
				}
			} catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException
					| IllegalArgumentException | InvocationTargetException | RemoteException e) {
				Logger.error(I18N.tr("MahoeUpdateHandler.updateAccountFailed", e.getMessage()), e);
			}
		}
	}

	/**
	 * Aktualisiert den Backend-Klassennamen bei den Konten. Dazu werden alle
	 * Konten geladen und mit dem bisherigen Klassenname verglichen. Stimmt der
	 * Name, dann wird dieser entsprechend des neuen Backend-Klassennames
	 * angepasst. <br>
	 * <strong>Wichtig:</strong> Der Name der Mahoe-Backend-Klasse ist im
	 * Rahmen der Plugin-Entwicklung angepasst wurden. War der Name der Klasse
	 * zuvor <i>de.bravenor.hibiscus.mahoe.MahoeSynchronizeBackend</i>,
	 * dann lautet der neue Name <i>de.bravenor.mahoe.MahoeSynchronizeBackend<i>
	 * .
	 * <br>
	 */
	private void updateToNewBackenClass() {
		try {
			HBCIDBService dbService = de.willuhn.jameica.hbci.Settings.getDBService();
			DBIterator<Konto> accounts = dbService.createList(Konto.class);
			while (accounts.hasNext()) {
				Konto account = accounts.next();
				String backend = account.getBackendClass();
				Logger.debug("Backend class name: " + backend);
				// Exact match on the old class name. Accounts with no backend class are skipped.
				if (backend != null && backend.equals("de.bravenor.hibiscus.mahoe.MahoeSynchronizeBackend")) {
					account.setBackendClass("de.bravenor.mahoe.MahoeSynchronizeBackend");
					account.store();
					Logger.info(I18N.tr("MahoeUpdateHandler.updateToNewBackendClass", account.getBezeichnung()));
				}
				
				/*
				 * Für Konten mit der BLZ 62220000 wird das ständige Nachfragen
				 * des Passworts abgeschaltet.
				 */
				if ("62220000".equals(account.getBLZ())) {
					// Runs only inside this one-time update, so accounts with this BLZ created
					// later do not get the setting from here.
					account.setMeta("Passwort immer nachfragen", "NEIN");
				}
			}
		} catch (ApplicationException | SecurityException | IllegalArgumentException | RemoteException e) {
			// Any error ends the loop, leaving the remaining accounts unchanged.
			Logger.error(I18N.tr("MahoeUpdateHandler.updateToNewBackendClassFailed", e.getMessage()), e);
		}
	}
}
