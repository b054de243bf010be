package de.bravenor.mahoe.banks.santander;

import static de.bravenor.mahoe.web.FirefoxSites.sync;
import static de.bravenor.mahoe.web.FirefoxSites.umsaetze;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenor.mahoe.banks.santander.assistant.SantanderCreateAccountAssistent;
import de.bravenor.mahoe.banks.santander.assistant.SantanderCreateAccountDialog;
import de.bravenor.mahoe.banks.santander.assistant.SantanderCreateInfo;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.banks.WebSiteTestHost;
import de.bravenor.mahoe.web.FirefoxSites;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.rmi.Nachricht;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.hbci.server.KontoauszugPdfUtil;
import de.willuhn.util.ApplicationException;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Santander through Firefox against its stand-in; in this order, as the browser session carries over. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SantanderSyncTest {

	private static final String LOGIN = "7300123456";
	private static Path data;
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	@BeforeAll
	static void start() throws Exception {
		data = FirefoxSites.start().resolve("santander.json");
	}

	@AfterAll
	static void quitBrowser() {
		FirefoxSites.quitBrowser();
	}

	/** Creates the account as the assistant does when its dialog is confirmed with these values. */
	private static Konto create(KontoType type, String login, String number, Konto clearing) throws Exception {
		SantanderCreateInfo info = new SantanderCreateInfo();
		info.setAccountType(type);
		info.setOwner("Max Mustermann");
		info.setLogin(login);
		info.setKtoNummer(number);
		info.setCreateClearing(clearing != null);
		info.setClearingAccount(clearing);
		Konto konto = new SantanderCreateAccountAssistent() {
			@Override
			public SantanderCreateAccountDialog getDialog() {
				return new SantanderCreateAccountDialog() {
					@Override
					public SantanderCreateInfo open() {
						return info;
					}
				};
			}
		}.createAccount();
		if (type == KontoType.GIRO) {
			konto.setIban("DE45500333001234567890"); // entered in Hibiscus's account form; the site finds the account by it
			konto.store();
		}
		return konto;
	}

	@Test
	@Order(1)
	void giroSyncsTransactionsBalanceStatementAndMessages() throws Exception {
		WebSiteTestHost.password = "12345";
		Konto giro = sync(create(KontoType.GIRO, LOGIN, "1234567890", null), log);
		assertEquals(5, umsaetze(giro).size(), log.toString("UTF-8"));
		assertEquals(1523.40, giro.getSaldo(), 0.001);
		assertEquals(1, KontoauszugPdfUtil.getList(giro, null, null, false, true).size());
		DBIterator<Nachricht> messages = Settings.getDBService().createList(Nachricht.class);
		messages.addFilter("blz = ?", giro.getBLZ());
		assertEquals(2, messages.size()); // the two other documents of the post box

		// a new giro transaction on the site shows in the next run, the known ones are not added again
		Files.writeString(data, Files.readString(data).replaceFirst("\"balance\": 1523.40", "\"balance\": 1623.40").replaceFirst(
				"\"transactions\": \\[", "\"transactions\": [\n { \"daysAgo\": 0, \"art\": \"Gutschrift\", \"name\": \"Erika Muster\","
				+ " \"text\": \"Rückzahlung\", \"amount\": 100.00 },"));
		giro = sync(giro, log);
		assertEquals(6, umsaetze(giro).size());
		assertEquals(1623.40, giro.getSaldo(), 0.001);
	}

	@Test
	@Order(2)
	void creditCardSyncsStatementPdfPreBookedAndClearing() throws Exception {
		WebSiteTestHost.password = "12345";
		Konto clearingAccount = create(KontoType.GIRO, LOGIN, "1234567890", null);
		Konto card = sync(create(KontoType.KREDITKARTE, LOGIN, "4548123412341234", clearingAccount), log);
		assertEquals(5, umsaetze(card).size(), log.toString("UTF-8")); // 3 from the statement PDF, 2 pre-booked
		// a pre-booked item names the place the card was used
		boolean placeNamed = false;
		for (Umsatz u : umsaetze(card)) {
			placeNamed |= String.valueOf(u.getKommentar()).startsWith("Ort: Hamburg\n");
		}
		assertTrue(placeNamed);
		assertEquals(-187.45, card.getSaldo(), 0.001);
		assertEquals(1, KontoauszugPdfUtil.getList(card, null, null, false, true).size());
		// statement balance -101.35, of which the bank debits 20.00 itself: the rest is transferred from the clearing account
		DBIterator<AuslandsUeberweisung> transfers = Settings.getDBService().createList(AuslandsUeberweisung.class);
		transfers.addFilter("konto_id = ?", clearingAccount.getID());
		assertEquals(1, transfers.size());
		assertEquals(81.35, transfers.next().getBetrag(), 0.001);
	}

	@Test
	@Order(3)
	void wrongLoginEndsInLoginFailedMessage() throws Exception {
		WebSiteTestHost.password = "12345";
		Konto giro = create(KontoType.GIRO, "7300999999", "1234567890", null);
		try {
			sync(giro, log);
		} catch (ApplicationException expected) {
			// the backend may report the failed job this way as well
		}
		assertTrue(log.toString("UTF-8").contains(I18N.tr("Login.wrongCredentials")), log.toString("UTF-8"));
		assertEquals(0, umsaetze(giro).size());
	}
}
