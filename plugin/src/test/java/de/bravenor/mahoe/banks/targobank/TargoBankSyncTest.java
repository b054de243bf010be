/*
 * Runs TargoBank credit-card syncs end to end through one Firefox session, and also checks the
 * statement PDF extractor on its own. create stores a card account by hand, adds the assistant's
 * bank meta data and runs the migrator. sync then runs the account against the site, and the
 * assertions read transactions, balance, statement PDFs and messages back from the Hibiscus
 * database. The browser is started once in start and kept until quitBrowser, so the order
 * annotations decide what state each test meets.
 */
package de.bravenor.mahoe.banks.targobank;

import static de.bravenor.mahoe.web.FirefoxSites.sync;
import static de.bravenor.mahoe.web.FirefoxSites.umsaetze;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenor.mahoe.MahoeSynchronizeBackend;
import de.bravenor.mahoe.banks.WebSiteTestHost;
import de.bravenor.mahoe.banks.targobank.assistant.TargoBankAccountMigrator;
import de.bravenor.mahoe.banks.targobank.assistant.TargoBankCreateAccountAssistent;
import de.bravenor.mahoe.banks.targobank.assistant.TargoBankCreateInfo;
import de.bravenor.mahoe.banks.targobank.pdfextractor.TargoBankPdfExtractor;
import de.bravenor.mahoe.web.FirefoxSites;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.rmi.Nachricht;
import de.willuhn.jameica.hbci.server.KontoauszugPdfUtil;
import de.willuhn.util.ApplicationException;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** TargoBank through Firefox against its stand-in; in this order, as the browser session carries over. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TargoBankSyncTest {

	/**
	 * JUnit creates a new test instance per method by default, so each test's log holds only its
	 * own run. The log is printed as the failure message and searched by the second test.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	@BeforeAll
	static void start() throws Exception {
		// The returned directory is ignored because this class edits no site data.
		FirefoxSites.start();
	}

	@AfterAll
	static void quitBrowser() {
		FirefoxSites.quitBrowser();
	}

	/** Creates the card account with the values the assistant stores for it (its dialog is tested with the GUI), then starts anew. */
	private static Konto create(String cardNumber) throws Exception {
		Konto konto = Settings.getDBService().createObject(Konto.class, null);
		konto.setName("Erika Musterfrau");
		konto.setBezeichnung(TargoBank.NAME);
		konto.setAccountType(KontoType.KREDITKARTE.getValue());
		konto.setFlags(0);
		konto.setBackendClass(MahoeSynchronizeBackend.class.getName());
		konto.setBLZ(TargoBank.BLZ);
		// Account number and IBAN come from TargoBank constants, so the two accounts created here
		// differ only in the card number handed to the assistant below.
		konto.setKontonummer(TargoBank.KK_KTO);
		konto.setKundennummer("4711081500");
		konto.setIban(TargoBank.KK_IBAN);
		konto.setUnterkonto("");
		konto.store();
		TargoBankCreateInfo info = new TargoBankCreateInfo();
		info.setCardNumber(cardNumber);
		info.setCardAccount("5231000000112233");
		// The first test passes the card number with spaces and the second without, and both
		// accounts pass through this meta data step and the migrator.
		new TargoBankCreateAccountAssistent().setBankSpecificMetaData(info, konto);
		new TargoBankAccountMigrator().update(konto); // as at the next start
		return konto;
	}

	@Test
	@Order(1)
	void cardSyncsStatementPdfPreBookedAndMessages() throws Exception {
		WebSiteTestHost.password = "targo123";
		Konto card = sync(create("4917 3000 1234 5678"), log);
		assertEquals(5, umsaetze(card).size(), log.toString("UTF-8")); // 3 from the statement PDF, 2 not yet billed
		// A credit card's balance is negative; the 0.001 tolerance absorbs double rounding.
		assertEquals(-187.45, card.getSaldo(), 0.001);
		assertEquals(1, KontoauszugPdfUtil.getList(card, null, null, false, true).size());
		DBIterator<Nachricht> messages = Settings.getDBService().createList(Nachricht.class);
		// Messages are matched by BLZ alone, so messages stored for any other account with the
		// same BLZ would also be counted.
		messages.addFilter("blz = ?", card.getBLZ());
		assertEquals(2, messages.size()); // correspondence and contract file
	}

	@Test
	@Order(2)
	void cardTheBankDoesNotListEndsInItsMessage() throws Exception {
		WebSiteTestHost.password = "targo123";
		// This card number does not appear on the site, so the run must end with the bank's error
		// text in the log and no transactions stored.
		Konto card = create("4917300099999999");
		try {
			sync(card, log);
		} catch (ApplicationException expected) {
			// the backend may report the failed job this way as well
		}
		// The error text is matched literally, not through I18N.tr.
		assertTrue(log.toString("UTF-8").contains("KreditkartenKonto nicht gefunden"), log.toString("UTF-8"));
		assertEquals(0, umsaetze(card).size());
	}

	/** A statement whose date cannot be read is an error, not a statement without bookings. */
	@Test
	@Order(3)
	void statementWithoutReadableDateFails() throws Exception {
		// Builds a one-page A4 PDF in memory that holds only the masked card account and no
		// statement date.
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 8);
				// PDF offsets are in points, measured from the lower-left corner of the page.
				cs.newLineAtOffset(441, 519);
				cs.showText("523100XXXXXX2233"); // the card account, but no statement date
				cs.endText();
			}
			doc.save(pdf);
		}
		// The unmasked card account matches the masked text drawn above: both start with 523100
		// and end with 2233.
		TargoBankPdfExtractor extractor = new TargoBankPdfExtractor(pdf.toByteArray(), "5231000000112233");
		assertThrows(IllegalArgumentException.class, extractor::getExtract);
	}
}
