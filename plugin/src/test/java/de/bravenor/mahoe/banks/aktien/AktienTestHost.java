package de.bravenor.mahoe.banks.aktien;

import de.bravenor.jameica.finanzen.boerseard.BoerseArdApi;
import de.bravenor.mahoe.MahoeSynchronizeBackend;
import de.willuhn.jameica.Main;
import de.willuhn.jameica.hbci.HibiscusConsole;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.SynchronizeOptions;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.synchronize.AbstractSynchronizeBackend;
import de.willuhn.jameica.hbci.synchronize.SynchronizeEngine;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import standin.boerseard.BoerseArdServer;

/** Test support: the host started and the Börse ARD stand-in, which the finanzen library reaches through its setting. */
final class AktienTestHost {
	private static BoerseArdServer ard;

	private AktienTestHost() {
	}

	static synchronized void start() throws Exception {
		if (ard == null) {
			ard = new BoerseArdServer(0, null).start();
			System.setProperty(BoerseArdApi.URL_PROPERTY, ard.getUrl());
			Main.start();
		}
	}

	/** A depot account with the values the plug-in's assistant gives it. */
	static Konto depot(final String nummer) throws Exception {
		final Konto k = Settings.getDBService().createObject(Konto.class, null);
		k.setBLZ(Aktien.BLZ);
		k.setKontonummer(nummer);
		k.setKundennummer(Aktien.NAME);
		k.setUnterkonto("");
		k.setName("Test");
		k.setBezeichnung("Depot " + nummer + " " + System.nanoTime());
		k.setAccountType(KontoType.WERTPAPIERDEPOT.getValue());
		k.setFlags(0);
		k.setBackendClass(MahoeSynchronizeBackend.class.getName());
		k.store();
		new SynchronizeOptions(k).setSyncKontoauszuege(true);
		return k;
	}

	/** Sets the quote of a listing on the stand-in. */
	static void quote(final String id, final String value) throws Exception {
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ard.getUrl() + "/api/quote?id=" + id + "&value=" + value))
				.POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.discarding());
	}

	/** The account as stored. */
	static Konto load(final Konto k) throws Exception {
		return Settings.getDBService().createObject(Konto.class, k.getID());
	}

	/** Synchronizes the account, freshly loaded, through its backend and returns its balance as stored. */
	static double sync(final Konto k) throws Exception {
		final Konto konto = load(k);
		final AbstractSynchronizeBackend<?> b = SynchronizeEngine.getBackend(konto);
		b.execute(b.getSynchronizeJobs(konto), new HibiscusConsole.Monitor(System.out));
		return load(k).getSaldo();
	}
}
