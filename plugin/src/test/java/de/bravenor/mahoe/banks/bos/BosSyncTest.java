package de.bravenor.mahoe.banks.bos;

import static de.bravenor.mahoe.web.FirefoxSites.sync;
import static de.bravenor.mahoe.web.FirefoxSites.umsaetze;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenor.mahoe.Settings;
import de.bravenor.mahoe.banks.WebSiteTestHost;
import de.bravenor.mahoe.banks.bos.assistant.BosCreateAccountAssistent;
import de.bravenor.mahoe.banks.bos.assistant.BosCreateAccountDialog;
import de.bravenor.mahoe.banks.bos.assistant.BosCreateInfo;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.FirefoxSites;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.server.KontoauszugPdfUtil;
import de.willuhn.util.ApplicationException;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Bank of Scotland through Firefox against its stand-in; in this order, as the browser session carries over. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BosSyncTest {

	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	@BeforeAll
	static void start() throws Exception {
		FirefoxSites.start();
		// what the update handler records at start when Hibiscus's Selenium plug-in is installed
		Settings.setSeleniumInstalled(true);
		WebSiteTestHost.password = "schottland";
	}

	@AfterAll
	static void quitBrowser() {
		FirefoxSites.quitBrowser();
	}

	/** Creates the account as the assistant does when its dialog is confirmed with these values. */
	private static Konto create(String iban) throws Exception {
		BosCreateInfo info = new BosCreateInfo();
		info.setAccountType(KontoType.GIRO);
		info.setOwner("Hans Mustermann");
		info.setLogin("BOSKUNDE01");
		info.setAccountNumber(iban.substring(12));
		Konto konto = new BosCreateAccountAssistent() {
			@Override
			public BosCreateAccountDialog getDialog() {
				return new BosCreateAccountDialog() {
					@Override
					public BosCreateInfo open() {
						return info;
					}
				};
			}
		}.createAccount();
		// entered in Hibiscus's account form (which fills the BIC from the bank code); the site finds the account by its IBAN
		konto.setIban(iban);
		konto.setBic(BankOfScotland.BIC);
		konto.store();
		return konto;
	}

	@Test
	@Order(1)
	void syncsTransactionsBalanceAndStatementsWithoutDuplicates() throws Exception {
		Konto konto = sync(create("DE12502205000123456789"), log);
		assertEquals(4, umsaetze(konto).size(), log.toString("UTF-8"));
		assertEquals(10250.75, konto.getSaldo(), 0.001);
		assertEquals(2, KontoauszugPdfUtil.getList(konto, null, null, false, true).size());
		konto = sync(konto, log);
		assertEquals(4, umsaetze(konto).size());
	}

	@Test
	@Order(2)
	void accountTheBankDoesNotListEndsInItsMessage() throws Exception {
		Konto konto = create("DE12502205000999999999");
		try {
			sync(konto, log);
		} catch (ApplicationException expected) {
			// the backend may report the failed job this way as well
		}
		assertTrue(log.toString("UTF-8").contains(I18N.tr("DetailsPage.accountNotFound")), log.toString("UTF-8"));
		assertEquals(0, umsaetze(konto).size());
	}
}
