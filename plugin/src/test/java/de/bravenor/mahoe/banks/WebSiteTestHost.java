package de.bravenor.mahoe.banks;

import de.bravenor.mahoe.MahoeSynchronizeBackend;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.Main;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Nachricht;
import de.willuhn.jameica.hbci.synchronize.AbstractSynchronizeBackend;
import de.willuhn.jameica.hbci.synchronize.SynchronizeEngine;
import de.willuhn.jameica.security.JameicaAuthenticator;
import de.willuhn.jameica.security.Login;
import de.willuhn.jameica.system.Application;
import de.willuhn.jameica.system.ApplicationCallback;
import de.willuhn.util.ProgressMonitor;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.bcee.BceeSite;
import standin.bsh.BshSite;
import standin.web.StandIns;

/**
 * Test support: the host started, the bank web-site stand-ins (each with its own copy of its data
 * file) reached only through Jameica's proxy setting, and a callback answering as the user would.
 */
public final class WebSiteTestHost {

	/** What the plug-in showed the user. */
	public static final List<String> NOTES = new CopyOnWriteArrayList<>();
	/** The password and the text answer (e.g. an OTP) the user gives. */
	public static volatile String password;
	public static volatile String answer;

	private static StandIns standIns;
	private static File dataDir;

	private WebSiteTestHost() {
	}

	public static synchronized void start() throws Exception {
		if (standIns != null) {
			return;
		}
		Main.start();
		dataDir = Files.createTempDirectory("standin-data").toFile();
		standIns = StandIns.start(StandIns.defaultDir(), new BshSite(data("bsh")), new BceeSite(data("bcee")));
		standIns.trustInThisJvm();
		System.setProperty("jameica.proxy", "127.0.0.1:" + standIns.getProxyPort());
		Application.setCallback(new ApplicationCallback() {
			@Override
			public String askPassword(String question) {
				return password;
			}

			@Override
			public String askUser(String question, String label) {
				return answer;
			}

			@Override
			public void notifyUser(String text) {
				NOTES.add(text);
			}

			@Override
			public Login login(JameicaAuthenticator authenticator) {
				// the stand-in proxy asks for no credentials
				return new Login("proxy", "proxy".toCharArray());
			}
		});
	}

	/** The test's own copy of a stand-in's data file (changes show in the next request). */
	public static File data(String site) throws Exception {
		File file = new File(dataDir, site + ".json");
		if (!file.exists()) {
			try (InputStream in = StandIns.class.getResourceAsStream("/standin/" + site + ".json")) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return file;
	}

	public static Konto konto(String blz, String kontonummer, String unterkonto, String kundennummer, String iban) throws Exception {
		Konto k = Settings.getDBService().createObject(Konto.class, null);
		k.setBackendClass(MahoeSynchronizeBackend.class.getName());
		k.setBLZ(blz);
		k.setKontonummer(kontonummer);
		k.setUnterkonto(unterkonto);
		k.setKundennummer(kundennummer);
		k.setIban(iban);
		k.setName("Test");
		k.setBezeichnung("Test " + blz);
		k.setFlags(Konto.FLAG_NONE);
		k.store();
		return k;
	}

	/** Runs a synchronization of the account through its backend, as Hibiscus does. */
	public static void sync(Konto konto) throws Exception {
		AbstractSynchronizeBackend<?> backend = SynchronizeEngine.getBackend(konto);
		backend.execute(backend.getSynchronizeJobs(konto), new ProgressMonitor() {
			private int percent;

			public void setPercentComplete(int p) {
				percent = p;
			}

			public void addPercentComplete(int p) {
				percent += p;
			}


			public void setStatus(int status) {
			}

			public void setStatusText(String text) {
			}

			public void log(String msg) {
			}
		});
	}

	/** Texts of the Hibiscus messages of a bank. */
	public static List<String> messages(String blz) throws Exception {
		DBIterator<Nachricht> list = Settings.getDBService().createList(Nachricht.class);
		list.addFilter("blz = ?", blz);
		List<String> texts = new ArrayList<>();
		while (list.hasNext()) {
			texts.add(list.next().getNachricht());
		}
		return texts;
	}
}
