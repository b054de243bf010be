/*
 * Tests PasswdCache with the Jameica callback swapped per test. Each password prompt takes the
 * next queued answer and increments asked, and an empty queue behaves like the user cancelling.
 * asked shows whether a get was served from memory or prompted, and the wallet lookup checks that
 * nothing was written there.
 */
package de.bravenor.mahoe.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.bravenor.mahoe.MahoeSynchronizeBackend;
import de.bravenor.mahoe.banks.bos.BankOfScotland;
import de.willuhn.jameica.Main;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.system.Application;
import de.willuhn.jameica.system.ApplicationCallback;
import de.willuhn.jameica.system.OperationCanceledException;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** With Hibiscus's default (keep PINs for the session only) a password is asked once and kept encrypted in memory, never in the wallet;
 * "always ask" asks anew and drops the kept one; a cancel reaches the caller and keeps nothing. */
class PasswdCacheTest {

	private static final String BANK = BankOfScotland.NAME;
	private final Deque<String> answers = new ArrayDeque<>();
	private int asked;
	private ApplicationCallback callback;

	@BeforeEach
	void start() throws Exception {
		Main.start();
		// Drops anything an earlier test kept for this bank and login, so the first get prompts.
		PasswdCache.revoke(BANK, "kunde@web.de");
		// The host's callback is saved here and restored in stop, so later tests get the normal
		// prompt back.
		callback = Application.getCallback();
		Application.setCallback(new ApplicationCallback() {
			@Override
			public String askPassword(String question) {
				asked++;
				if (answers.isEmpty()) {
					throw new OperationCanceledException("abgebrochen");
				}
				return answers.poll();
			}
		});
	}

	@AfterEach
	void stop() {
		Application.setCallback(callback);
	}

	private static char[] get(boolean alwaysAsk) {
		return PasswdCache.getPassword(BANK, "kunde@web.de", alwaysAsk);
	}

	@Test
	void keptForTheSessionUntilAlwaysAskOrRevoke() throws Exception {
		answers.add("eins");
		assertArrayEquals("eins".toCharArray(), get(false));
		assertArrayEquals("eins".toCharArray(), get(false));
		// Two gets led to one prompt, so the second answer came from memory.
		assertEquals(1, asked);
		assertNull(Settings.getWallet().get("mahoe_" + MahoeSynchronizeBackend.getWalletPrefixs().get(BANK) + "_kunde_web.de"));

		answers.add("zwei");
		answers.add("drei");
		assertArrayEquals("zwei".toCharArray(), get(true));
		assertArrayEquals("drei".toCharArray(), get(false));
		// get(true) prompted for "zwei", and the following get(false) prompted again for "drei"
		// instead of reusing it. That makes 1 + 2 = 3 prompts.
		assertEquals(3, asked);

		PasswdCache.revoke(BANK, "kunde@web.de");
		answers.add("vier");
		assertArrayEquals("vier".toCharArray(), get(false));
		assertEquals(4, asked);
	}

	@Test
	void aCancelReachesTheCallerAndTheNextCallAsksAgain() {
		assertThrows(OperationCanceledException.class, () -> get(false));
		assertThrows(OperationCanceledException.class, () -> get(true));
		answers.add("fuenf");
		assertArrayEquals("fuenf".toCharArray(), get(false));
		// Both cancels count as prompts, and the third call prompts again because nothing was
		// kept, giving 3.
		assertEquals(3, asked);
	}
}
