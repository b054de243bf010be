/* Stand-in for Hibiscus's own views (host program, not served by any registry): terminal commands to create and list
   accounts, run a synchronization through the accounts' backends, and show transactions, balance, statements and
   bank messages from the store. */
package de.willuhn.jameica.hbci;

import de.willuhn.datasource.GenericIterator;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.rmi.Kontoauszug;
import de.willuhn.jameica.hbci.rmi.Nachricht;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.hbci.server.KontoauszugPdfUtil;
import de.willuhn.jameica.hbci.synchronize.AbstractSynchronizeBackend;
import de.willuhn.jameica.hbci.synchronize.SynchronizeEngine;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJob;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import org.kapott.hbci.manager.BankInfo;
import org.kapott.hbci.manager.HBCIUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * A command loop: run prints the command list, then reads one trimmed line per prompt through ask
 * and dispatches on its first blank-separated word until the line is "ende" or the input ends.
 * Commands that need an account pass the second word to konto, which parses it as a number and
 * loads that account from the database, turning a missing word, a bad number or a failed lookup
 * into an ApplicationException. An ApplicationException, RemoteException or RuntimeException from
 * a command is printed as "Fehler: ..." and the loop goes on, while an IOException from reading
 * ends run. sync runs the jobs of every backend, or only of the account's backend, and reports
 * progress through Monitor, which clamps the percentage to 0 to 100.
 */
public final class HibiscusConsole {
	private static final String HELP = "Befehle: konten | neu | sync [Konto-ID] | umsaetze <Konto-ID> | saldo <Konto-ID>"
			+ " | auszuege <Konto-ID> | nachrichten <Konto-ID> | hilfe | ende";
	private static final SimpleDateFormat DAY = new SimpleDateFormat("dd.MM.yyyy");

	private final BufferedReader in;
	private final PrintStream out;

	private HibiscusConsole(final BufferedReader in, final PrintStream out) {
		this.in = in;
		this.out = out;
	}

	/** Reads commands until "ende" or the end of the input. */
	public static void run(final BufferedReader in, final PrintStream out) throws IOException {
		HibiscusConsole c = new HibiscusConsole(in, out);
		out.println(HELP);
		String line;
		while ((line = c.ask("hibiscus>")) != null && !line.equals("ende")) {
			String[] w = line.split("\\s+");
			try {
				switch (w[0]) {
					case "": break;
					case "konten": c.list(); break;
					case "neu": c.create(); break;
					case "sync": c.sync(w.length > 1 ? c.konto(w) : null); break;
					case "umsaetze": c.umsaetze(c.konto(w)); break;
					case "saldo": c.saldo(c.konto(w)); break;
					case "auszuege": c.auszuege(c.konto(w)); break;
					case "nachrichten": c.nachrichten(c.konto(w)); break;
					default: out.println(HELP);
				}
			} catch (ApplicationException | RemoteException | RuntimeException e) {
				out.println("Fehler: " + e.getMessage());
			}
		}
	}

	private String ask(final String prompt) throws IOException {
		out.print(prompt + " ");
		out.flush();
		String s = in.readLine();
		return s == null ? null : s.trim();
	}

	private Konto konto(final String[] w) throws RemoteException, ApplicationException {
		if (w.length < 2) {
			throw new ApplicationException("Bitte die Konto-ID angeben (siehe \"konten\").");
		}
		try {
			return Settings.getDBService().createObject(Konto.class, String.valueOf(Long.parseLong(w[1])));
		} catch (NumberFormatException | RemoteException e) {
			throw new ApplicationException("Kein Konto mit der ID " + w[1]);
		}
	}

	private void list() throws RemoteException {
		DBIterator<Konto> list = Settings.getDBService().createList(Konto.class);
		list.setOrder("order by id");
		while (list.hasNext()) {
			Konto k = list.next();
			out.printf("%4s  %-50s  %s  %s%n", k.getID(), k.getLongName(), backendName(k), k.hasFlag(Konto.FLAG_DISABLED) ? "(deaktiviert)" : "");
		}
	}

	private static String backendName(final Konto k) throws RemoteException {
		AbstractSynchronizeBackend<?> b = SynchronizeEngine.getBackend(k);
		return b == null ? "offline" : b.getName();
	}

	/** Asks what Hibiscus's form for a new account asks: access way, bank data, owner, kind and the backend's values. */
	private void create() throws IOException, RemoteException, ApplicationException {
		List<AbstractSynchronizeBackend<?>> backends = SynchronizeEngine.getBackends();
		if (backends.isEmpty()) {
			throw new ApplicationException("Kein Zugangsweg (Backend) installiert.");
		}
		AbstractSynchronizeBackend<?> backend = backends.get(0);
		if (backends.size() > 1) {
			for (int i = 0; i < backends.size(); i++) {
				out.println((i + 1) + ": " + backends.get(i).getName());
			}
			backend = backends.get(Integer.parseInt(ask("Zugangsweg (Nummer):")) - 1);
		}
		Konto k = Settings.getDBService().createObject(Konto.class, null);
		k.setBackendClass(backend.getClass().getName());
		k.setBLZ(ask("BLZ:"));
		k.setKontonummer(ask("Kontonummer:"));
		k.setKundennummer(ask("Kundennummer / Login:"));
		k.setIban(ask("IBAN:"));
		String bic = ask("BIC (leer = aus der BLZ):");
		if (bic == null || bic.isEmpty()) {
			HBCIProperties.init();
			BankInfo info = HBCIUtils.getBankInfo(k.getBLZ());
			bic = info == null ? null : info.getBic();
		}
		k.setBic(bic);
		k.setName(ask("Kontoinhaber:"));
		k.setBezeichnung(ask("Bezeichnung:"));
		StringBuilder types = new StringBuilder();
		for (KontoType t : KontoType.values()) {
			types.append(t.getValue()).append('=').append(t.getName()).append(' ');
		}
		String type = ask("Kontoart (" + types.toString().trim() + ", leer = keine):");
		k.setAccountType(type == null || type.isEmpty() ? null : Integer.valueOf(type));
		k.setFlags(Konto.FLAG_NONE);
		List<String> names = backend.getPropertyNames(k);
		for (String name : names == null ? List.<String>of() : names) {
			k.setMeta(name, ask(name + ":"));
		}
		k.store();
		out.println("Konto angelegt: " + k.getID() + " " + k.getLongName());
	}

	private void sync(final Konto konto) throws RemoteException {
		for (AbstractSynchronizeBackend<?> b : SynchronizeEngine.getBackends()) {
			if (konto != null && !b.getClass().getName().equals(konto.getBackendClass())) {
				continue;
			}
			List<SynchronizeJob> jobs = b.getSynchronizeJobs(konto);
			out.println(b.getName() + ": " + jobs.size() + " Auftrag/Aufträge");
			if (jobs.isEmpty()) {
				continue;
			}
			try {
				b.execute(jobs, new Monitor(out));
				out.println("Synchronisierung beendet.");
			} catch (ApplicationException e) {
				out.println("Synchronisierung mit Fehlern beendet (siehe oben).");
			} catch (RuntimeException e) {
				out.println("Synchronisierung abgebrochen: " + e.getMessage());
			}
		}
	}

	private void umsaetze(final Konto k) throws RemoteException {
		DBIterator<Umsatz> list = k.getUmsaetze();
		while (list.hasNext()) {
			Umsatz u = list.next();
			out.printf("%s  %12s  %12s  %-30s  %s%s%n", DAY.format(u.getDatum()), HBCI.DECIMALFORMAT.format(u.getBetrag()),
					HBCI.DECIMALFORMAT.format(u.getSaldo()), u.getGegenkontoName() == null ? "" : u.getGegenkontoName(),
					u.getZweck() == null ? "" : u.getZweck(), u.hasFlag(Umsatz.FLAG_NOTBOOKED) ? " (vorgemerkt)" : "");
		}
		out.println(list.size() + " Umsätze");
	}

	private void saldo(final Konto k) throws RemoteException {
		out.println(k.getLongName() + ": " + HBCI.DECIMALFORMAT.format(k.getSaldo()) + " " + k.getWaehrung()
				+ (k.getSaldoDatum() == null ? " (noch nicht abgerufen)" : " am " + DAY.format(k.getSaldoDatum())));
	}

	private void auszuege(final Konto k) throws RemoteException {
		GenericIterator<Kontoauszug> list = KontoauszugPdfUtil.getList(k, null, null, false, true);
		while (list.hasNext()) {
			Kontoauszug a = list.next();
			out.printf("%s  %s/%s  %s%n", a.getErstellungsdatum() == null ? "" : DAY.format(a.getErstellungsdatum()), a.getJahr(),
					a.getNummer(), a.getPfad() == null ? "(ohne Datei)" : a.getPfad() + "/" + a.getDateiname());
		}
		out.println(list.size() + " Kontoauszüge");
	}

	private void nachrichten(final Konto k) throws RemoteException {
		DBIterator<Nachricht> list = Settings.getDBService().createList(Nachricht.class);
		list.addFilter("blz = ?", k.getBLZ());
		list.setOrder("order by datum desc");
		while (list.hasNext()) {
			Nachricht n = list.next();
			out.println((n.getDatum() == null ? "" : DAY.format(n.getDatum())) + "  " + n.getNachricht());
		}
		out.println(list.size() + " Nachrichten");
	}

	/** Shows the progress of a synchronization on the terminal. */
	public static final class Monitor implements ProgressMonitor {
		private final PrintStream out;
		private int percent;

		public Monitor(final PrintStream out) {
			this.out = out;
		}

		@Override
		public void setPercentComplete(final int p) {
			percent = Math.max(0, Math.min(100, p));
			out.println("[" + percent + "%]");
		}

		@Override
		public void addPercentComplete(final int p) {
			setPercentComplete(percent + p);
		}


		@Override
		public void setStatus(final int status) {
		}

		@Override
		public void setStatusText(final String text) {
			out.println("  " + text);
		}

		@Override
		public void log(final String msg) {
			out.println("  " + msg);
		}
	}
}
