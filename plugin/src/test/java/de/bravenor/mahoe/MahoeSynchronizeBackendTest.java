/*
 * These tests drive MahoeSynchronizeBackend inside a started Jameica host and observe it through
 * three recorders: a replacement application callback that collects notifyUser texts, a status bar
 * message consumer, and a progress monitor that logs each addPercentComplete value. Each test
 * builds stored Konto objects with chosen BLZs, runs scripted Job instances through
 * backend.execute, then compares those recordings, the thrown exception and each job's lastJob
 * flag against expected values. The consumer and callback are installed in start and must be
 * removed in stop, because both live in application-wide state.
 */
package de.bravenor.mahoe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenor.mahoe.jobs.InterfaceMahoeSynchronizeJob;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.Main;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.synchronize.SynchronizeEngine;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJob;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJobKontoauszug;
import de.willuhn.jameica.messaging.Message;
import de.willuhn.jameica.messaging.MessageConsumer;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.jameica.system.ApplicationCallback;
import de.willuhn.jameica.system.OperationCanceledException;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The backend's rules: extra account properties and support per BLZ, the job order and what each kind of failure shows the user. */
class MahoeSynchronizeBackendTest {

	/**
	 * Status bar entries are stored as "type:text", so a single string comparison checks both the
	 * message type and its text.
	 */
	private final List<String> notes = new ArrayList<>();
	private final List<String> statusBar = new ArrayList<>();
	private final List<Integer> steps = new ArrayList<>();
	/**
	 * Holds the host's original callback so that stop can restore it.
	 */
	private ApplicationCallback callback;
	private final MessageConsumer consumer = new MessageConsumer() {
		@SuppressWarnings("rawtypes")
		public Class[] getExpectedMessageTypes() {
			return new Class[] {StatusBarMessage.class};
		}

		public void handleMessage(Message m) {
			statusBar.add(((StatusBarMessage) m).getType() + ":" + ((StatusBarMessage) m).getText());
		}

		// With auto registration off, the consumer only sees messages while start has registered
		// it.
		public boolean autoRegister() {
			return false;
		}
	};
	private MahoeSynchronizeBackend backend;

	/** A job that records how it was run and then fails as told. */
	static class Job implements InterfaceMahoeSynchronizeJob {
		final Konto konto;
		final Exception failure;
		/**
		 * Stays null until execute runs, so a null after a run shows that the backend skipped this
		 * job.
		 */
		Boolean lastJob;

		Job(Konto konto, Exception failure) {
			this.konto = konto;
			this.failure = failure;
		}

		/**
		 * The flag is recorded before the scripted exception is thrown, so even a failing job
		 * shows how it was called.
		 */
		public void execute(ProgressMonitor monitor, boolean last) throws Exception {
			lastJob = last;
			if (failure != null) {
				throw failure;
			}
		}

		/**
		 * Every key returns the account.
		 */
		public Object getContext(String key) {
			return konto;
		}

		public void setContext(String key, Object value) {
		}

		public Konto getKonto() {
			return konto;
		}
	}

	@BeforeEach
	void start() throws Exception {
		Main.start();
		callback = Application.getCallback();
		// The callback is swapped after Main.start, so user notifications raised during the test
		// go into notes.
		Application.setCallback(new ApplicationCallback() {
			@Override
			public void notifyUser(String text) {
				notes.add(text);
			}
		});
		Application.getMessagingFactory().registerMessageConsumer(consumer);
		// The cast holds because konto stores MahoeSynchronizeBackend as the account's backend
		// class.
		backend = (MahoeSynchronizeBackend) SynchronizeEngine.getBackend(konto("62220000", false));
	}

	@AfterEach
	void stop() {
		Application.getMessagingFactory().unRegisterMessageConsumer(consumer);
		Application.setCallback(callback);
	}

	/**
	 * Each call stores a new account. Passing disabled as true sets FLAG_DISABLED, which the tests
	 * expect to yield null property names and no support.
	 */
	private static Konto konto(String blz, boolean disabled) throws Exception {
		Konto k = Settings.getDBService().createObject(Konto.class, null);
		k.setBLZ(blz);
		k.setKontonummer("1");
		k.setBackendClass(MahoeSynchronizeBackend.class.getName());
		k.setFlags(disabled ? Konto.FLAG_DISABLED : Konto.FLAG_NONE);
		k.store();
		return k;
	}

	/**
	 * Jobs are passed in argument order. Only addPercentComplete is recorded.
	 */
	private void run(Job... jobs) throws ApplicationException {
		backend.execute(List.of(jobs), new ProgressMonitor() {
			public void setPercentComplete(int p) {
			}

			public void addPercentComplete(int p) {
				steps.add(p);
			}


			public void setStatus(int s) {
			}

			public void setStatusText(String t) {
			}

			public void log(String m) {
			}
		});
	}

	@Test
	void propertyNamesAndSupportFollowTheBlz() throws Exception {
		assertEquals(List.of(MahoeSynchronizeBackend.BANK_NAME), backend.getPropertyNames(konto("31010833", false)));
		assertEquals(List.of(MahoeSynchronizeBackend.CARD_ACCOUNT, MahoeSynchronizeBackend.CARD_NUMBER),
				backend.getPropertyNames(konto("30020900", false)));
		assertEquals(List.of(MahoeSynchronizeBackend.BSH_VTN), backend.getPropertyNames(konto("62220000", false)));
		// A supported BLZ can still have no extra properties, and then null is expected rather
		// than an empty list.
		assertNull(backend.getPropertyNames(konto("50220500", false)));
		assertNull(backend.getPropertyNames(konto("62220000", true)));

		assertTrue(backend.supports(SynchronizeJobKontoauszug.class, konto("50220500", false)));
		assertFalse(backend.supports(SynchronizeJobKontoauszug.class, konto("12345678", false)));
		assertFalse(backend.supports(SynchronizeJobKontoauszug.class, konto("50220500", true)));
	}

	@Test
	void onlyTheLastJobOfAnAccountLogsOffAndEachFinishedJobAddsTheAccountsShare() throws Exception {
		Konto a = konto("50220500", false);
		Job first = new Job(a, null), second = new Job(a, null), other = new Job(konto("62220000", false), null);
		// The run holds two accounts, and the test expects 50 to be added once for each of the
		// three finished jobs.
		run(first, second, other);
		assertFalse(first.lastJob);
		assertTrue(second.lastJob);
		assertTrue(other.lastJob);
		assertEquals(List.of(50, 50, 50), steps);
	}

	@Test
	void eachFailureShowsItsOwnMessageAndStopsTheAccountsLaterJobs() throws Exception {
		String loginFailed = I18N.tr("MahoeSynchronizeBackend.loginFailed");
		String unavailable = I18N.tr("MahoeSynchronizeBackend.serviceUnavailable");
		String failedMsg = I18N.tr("MahoeSynchronizeBackend.getTransactionsFailedMsg");
		// Only LOGIN_FAILED is expected both as a note and as an INFO status message. LOGIN_ERROR
		// gives a note alone. TRANSFER_FAILED shows the exception's own text. PAGE_NOT_FOUND falls
		// back to the general failure status message with no note.
		assertShows(WebSiteExceptionTypes.LOGIN_FAILED, List.of(loginFailed), List.of(StatusBarMessage.TYPE_INFO + ":" + loginFailed));
		assertShows(WebSiteExceptionTypes.LOGIN_ERROR, List.of(I18N.tr("MahoeSynchronizeBackend.loginError")), List.of());
		assertShows(WebSiteExceptionTypes.SERVICE_UNAVAILABLE, List.of(unavailable), List.of(StatusBarMessage.TYPE_ERROR + ":" + unavailable));
		assertShows(WebSiteExceptionTypes.TRANSFER_FAILED, List.of("site says no"), List.of(StatusBarMessage.TYPE_ERROR + ":site says no"));
		assertShows(WebSiteExceptionTypes.PAGE_NOT_FOUND, List.of(), List.of(StatusBarMessage.TYPE_ERROR + ":" + failedMsg));
	}

	/**
	 * The lists are cleared here because this helper runs five times within one test, and each run
	 * uses a new account.
	 */
	private void assertShows(WebSiteExceptionTypes type, List<String> expectedNotes, List<String> expectedStatus) throws Exception {
		notes.clear();
		statusBar.clear();
		Konto k = konto("50220500", false);
		WebSiteException failure = new WebSiteException("site says no", type);
		Job later = new Job(k, null);
		// The later job belongs to the same account as the failing one, so its null lastJob proves
		// that the failure stopped the account's remaining jobs.
		ApplicationException e = assertThrows(ApplicationException.class, () -> run(new Job(k, failure), later));
		assertSame(failure, e.getCause(), type.name());
		assertNull(later.lastJob, type.name());
		assertEquals(expectedNotes, notes, type.name());
		assertEquals(expectedStatus, statusBar, type.name());
	}

	@Test
	void otherErrorsAreWrappedButApplicationErrorsAndCancelPassUnchanged() throws Exception {
		Konto k = konto("50220500", false);
		IllegalStateException boom = new IllegalStateException("boom");
		// Exceptions other than ApplicationException are expected to be wrapped in one carrying
		// the general message, with the original kept as the cause.
		ApplicationException wrapped = assertThrows(ApplicationException.class, () -> run(new Job(k, boom)));
		assertEquals(I18N.tr("MahoeSynchronizeBackend.generalExpectionOccured"), wrapped.getMessage());
		assertSame(boom, wrapped.getCause());

		ApplicationException own = new ApplicationException("eigener Fehler");
		assertSame(own, assertThrows(ApplicationException.class, () -> run(new Job(k, own))));

		OperationCanceledException cancel = new OperationCanceledException("abgebrochen");
		assertSame(cancel, assertThrows(OperationCanceledException.class, () -> run(new Job(k, cancel))));
		// None of the three failing runs may notify the user, post a status message or add
		// progress.
		assertTrue(notes.isEmpty() && statusBar.isEmpty() && steps.isEmpty());
	}
}
