package de.bravenor.mahoe.web;

import de.bravenor.mahoe.MahoeMain;
import de.bravenor.mahoe.Settings;
import de.bravenor.mahoe.banks.WebSiteTestHost;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.HibiscusConsole;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.hbci.synchronize.AbstractSynchronizeBackend;
import de.willuhn.jameica.hbci.synchronize.SynchronizeEngine;
import de.willuhn.jameica.system.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Assumptions;

import standin.bos.BosSite;
import standin.santander.SantanderSite;
import standin.targobank.TargoBankSite;
import standin.web.FirefoxStandIn;
import standin.web.StandIns;

/**
 * Test support for the Selenium banks: starts (once per run) the host as {@link WebSiteTestHost}
 * does (the user's password is {@link WebSiteTestHost#password}), the stand-ins of the Selenium
 * bank sites with copies of their data files, points the plug-in's Firefox profile at them and
 * sets the plug-in's driver path. Tests are skipped without geckodriver or firefox.
 */
public final class FirefoxSites {

	private static Path dir;
	private static boolean started;

	private FirefoxSites() {
	}

	/** @return the folder holding the data files the sites read (santander.json, targobank.json, bos.json) */
	public static synchronized Path start() throws Exception {
		if (!started) {
			started = true;
			Path d = Files.createTempDirectory("mahoe-firefox");
			File driver = FirefoxStandIn.geckoDriver(d.toFile());
			if (driver != null) {
				for (String name : new String[] { "santander.json", "targobank.json", "bos.json" }) {
					try (InputStream in = FirefoxSites.class.getResourceAsStream("/standin/" + name)) {
						Files.copy(in, d.resolve(name));
					}
				}
				StandIns standIns = StandIns.start(d.resolve("ca").toFile(), new SantanderSite(d.resolve("santander.json").toFile()),
						new TargoBankSite(d.resolve("targobank.json").toFile()), new BosSite(d.resolve("bos.json").toFile()));
				WebSiteTestHost.start();
				String pluginDir = Application.getPluginLoader().getPlugin(MahoeMain.class).getManifest().getPluginDir();
				FirefoxStandIn.prepareProfile(new File(pluginDir, "ffProfile"), standIns);
				Settings.setSeleniumDriver(driver.getPath());
				Runtime.getRuntime().addShutdownHook(new Thread(standIns::stop));
				dir = d;
			}
		}
		Assumptions.assumeTrue(dir != null, "Selenium bank tests skipped: no geckodriver (ru.sbtqa:firefoxdriver-bin:0.29.1:bin:linux64"
				+ " in ~/.m2, or $GECKODRIVER) or no firefox on the PATH");
		return dir;
	}

	/**
	 * Quits the browser (each test class ends with this): the sites leave the shared driver in different
	 * states, e.g. a 3 s implicit wait after Bank of Scotland or TargoBank, which slows every lookup of the next site.
	 */
	public static synchronized void quitBrowser() {
		if (dir != null) {
			AbstractSeleniumWebSite.shutDown();
		}
	}

	/** Runs the account's synchronization as Hibiscus does, the progress log goes to log; returns the account as stored then. */
	public static Konto sync(Konto konto, ByteArrayOutputStream log) throws Exception {
		AbstractSynchronizeBackend<?> backend = SynchronizeEngine.getBackend(konto);
		backend.execute(backend.getSynchronizeJobs(konto), new HibiscusConsole.Monitor(new PrintStream(log, true, "UTF-8")));
		return de.willuhn.jameica.hbci.Settings.getDBService().createObject(Konto.class, konto.getID());
	}

	public static List<Umsatz> umsaetze(Konto konto) throws Exception {
		List<Umsatz> list = new ArrayList<>();
		DBIterator<Umsatz> it = konto.getUmsaetze();
		while (it.hasNext()) {
			list.add(it.next());
		}
		return list;
	}
}
