/* Stand-in for Hibiscus's KontoauszugPdfUtil (host program, not served by any registry): whether an account can fetch
   PDF statements, the stored statements of an account, and the PDF file of a fetched statement (kept in the folder
   "hibiscus/kontoauszuege/<account id>" of the Jameica work folder). */
package de.willuhn.jameica.hbci.server;

import de.willuhn.datasource.GenericIterator;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Kontoauszug;
import de.willuhn.jameica.hbci.synchronize.AbstractSynchronizeBackend;
import de.willuhn.jameica.hbci.synchronize.SynchronizeEngine;
import de.willuhn.jameica.hbci.synchronize.SynchronizeJobProvider;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJobKontoauszugPdf;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class KontoauszugPdfUtil {
	/** Accounts being checked on this thread: a provider asking back during the check is answered by the check itself. */
	private static final ThreadLocal<Set<String>> CHECKING = ThreadLocal.withInitial(HashSet::new);

	private KontoauszugPdfUtil() {
	}

	/** True if the backend of the account has a provider that offers PDF statements for it. */
	public static boolean supported(final Konto konto) {
		String id = null;
		boolean added = false;
		try {
			id = konto == null ? null : konto.getID();
			if (id == null || !(added = CHECKING.get().add(id))) {
				return id != null;
			}
			AbstractSynchronizeBackend<?> backend = SynchronizeEngine.getBackend(konto);
			if (backend == null || !backend.supports(SynchronizeJobKontoauszugPdf.class, konto)) {
				return false;
			}
			for (SynchronizeJobProvider p : backend.getJobProviders()) {
				if (p.supports(SynchronizeJobKontoauszugPdf.class, konto)
						&& p.getJobTypes().stream().anyMatch(SynchronizeJobKontoauszugPdf.class::isAssignableFrom)) {
					return true;
				}
			}
			return false;
		} catch (RemoteException e) {
			Logger.error("Konto kann nicht gelesen werden", e);
			return false;
		} finally {
			if (added) {
				CHECKING.get().remove(id);
			}
		}
	}

	/** The statements of the account created from the day "from" to the day "to" (each may be null). */
	public static GenericIterator<Kontoauszug> getList(final Konto konto, final Date from, final Date to,
			final boolean unreadOnly, final boolean newestFirst) throws RemoteException {
		DBIterator<Kontoauszug> list = HBCIDBServiceImpl.get().createList(Kontoauszug.class);
		list.addFilter("konto_id = ?", Long.valueOf(konto.getID()));
		if (from != null) {
			list.addFilter("erstellungsdatum >= ?", KontoImpl.dayStart(from, 0));
		}
		if (to != null) {
			list.addFilter("erstellungsdatum < ?", KontoImpl.dayStart(to, 1));
		}
		if (unreadOnly) {
			list.addFilter("gelesen_am is null");
		}
		list.setOrder("order by erstellungsdatum " + (newestFirst ? "desc" : "asc") + ", id");
		return list;
	}

	/** Writes the PDF of a stored statement into its file and records where it lies and when it came. */
	public static void receive(final Kontoauszug k, final byte[] data) throws RemoteException, ApplicationException {
		if (k.getID() == null || data == null) {
			throw new ApplicationException("Kontoauszug nicht gespeichert oder ohne Daten");
		}
		File dir = new File(Application.getConfig().getWorkDir(), "hibiscus/kontoauszuege/" + k.getKonto().getID());
		String name = (k.getJahr() != null && k.getNummer() != null ? k.getJahr() + "-" + k.getNummer() + "_" : "") + k.getID() + ".pdf";
		try {
			Files.createDirectories(dir.toPath());
			Files.write(new File(dir, name).toPath(), data);
		} catch (IOException e) {
			throw new ApplicationException("Kontoauszug kann nicht gespeichert werden: " + e.getMessage(), e);
		}
		k.setPfad(dir.getAbsolutePath());
		k.setDateiname(name);
		k.setAusfuehrungsdatum(new Date());
		k.store();
	}
}
