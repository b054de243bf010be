/*
 * Tests TransactionSaver against a fresh account in each test. saveBooked sorts the given list in
 * place by date and returns how many entries it stored. savePreBooked returns how many it stored
 * and removes stored pre-bookings that are missing from its list. stored lists the account's
 * transactions as purpose/balance in the order getUmsaetze returns them.
 */
package de.bravenor.mahoe.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.willuhn.jameica.Main;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Saving transactions: sorted by date, a booking already stored is skipped, pre-bookings the bank no longer lists are removed. */
class TransactionSaverTest {

	private Konto konto;

	@BeforeEach
	void account() throws Exception {
		Main.start();
		// Each test gets a new account, so transactions from one test never show in the other's
		// stored list.
		konto = Settings.getDBService().createObject(Konto.class, null);
		konto.setBLZ("50220500");
		konto.setKontonummer("1");
		konto.store();
	}

	private static Umsatz umsatz(int day, double betrag, double saldo, String zweck, int flags) throws Exception {
		Umsatz u = Settings.getDBService().createObject(Umsatz.class, null);
		u.setDatum(Utils.localDateToDate(LocalDate.of(2026, 3, day)));
		u.setBetrag(betrag);
		u.setSaldo(saldo);
		u.setZweck(zweck);
		u.setFlags(flags);
		return u;
	}

	private List<String> stored() throws Exception {
		List<String> texts = new ArrayList<>();
		for (var it = konto.getUmsaetze(); it.hasNext();) {
			Umsatz u = it.next();
			texts.add(u.getZweck() + "/" + u.getSaldo());
		}
		return texts;
	}

	@Test
	void aBookingAlreadyStoredIsSkippedButTheSameAmountWithAnotherBalanceIsNew() throws Exception {
		List<Umsatz> first = new ArrayList<>(List.of(umsatz(9, -5, 90, "Brot", 0), umsatz(2, -5, 95, "Brot", 0),
				umsatz(5, 100, 195, "Lohn", 0)));
		// All three are new, and afterwards the caller's list is sorted by day, so 9, 2, 5 becomes
		// 2, 5, 9.
		assertEquals(3, TransactionSaver.saveBooked(konto, first));
		assertEquals(List.of(2, 5, 9), List.of(day(first.get(0)), day(first.get(1)), day(first.get(2))));

		// the next run reads the same bookings again, plus a second bread on the 9th with its own balance
		assertEquals(1, TransactionSaver.saveBooked(konto, new ArrayList<>(List.of(umsatz(2, -5, 95, "Brot", 0),
				umsatz(5, 100, 195, "Lohn", 0), umsatz(9, -5, 90, "Brot", 0), umsatz(9, -5, 85, "Brot", 0)))));
		// The bread on the 9th with balance 90 is already stored and is skipped, while the one
		// with 85 is new, so the count is 1. The expected list runs from the latest date to the
		// earliest.
		assertEquals(List.of("Brot/85.0", "Brot/90.0", "Lohn/195.0", "Brot/95.0"), stored());
	}

	private static int day(Umsatz u) throws Exception {
		return Utils.dateToLocalDate(u.getDatum()).getDayOfMonth();
	}

	@Test
	void preBookingsNoLongerListedAreRemovedAndBookedOnesStay() throws Exception {
		TransactionSaver.saveBooked(konto, new ArrayList<>(List.of(umsatz(1, -10, 90, "gebucht", 0),
				umsatz(3, -20, 70, "vorgemerkt alt", 2), umsatz(4, -30, 40, "vorgemerkt bleibt", 2))));

		// The count is 1 because only "vorgemerkt neu" is new: "vorgemerkt bleibt" is already
		// stored. "vorgemerkt alt" is gone because it is no longer listed, while "gebucht" stays.
		assertEquals(1, TransactionSaver.savePreBooked(konto, new ArrayList<>(List.of(umsatz(4, -30, 40, "vorgemerkt bleibt", 2),
				umsatz(6, -1, 39, "vorgemerkt neu", 2)))));
		assertEquals(List.of("vorgemerkt neu/39.0", "vorgemerkt bleibt/40.0", "gebucht/90.0"), stored());
	}
}
