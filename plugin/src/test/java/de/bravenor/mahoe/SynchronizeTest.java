/*
 * Starts the Jameica host with its proxy setting aimed at a loopback port that was bound and
 * closed again, then stores a Schwäbisch Hall building-savings account on the Mahoe backend. The
 * test checks that the backend offers exactly one statement job for that account. It then checks
 * that running the job throws an ApplicationException and prints the plug-in's login-error note to
 * standard output. The finally block restores the proxy property and System.out, so later tests in
 * the same JVM see neither change.
 */
package de.bravenor.mahoe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenor.mahoe.banks.bsh.SchwaebischHall;
import de.bravenor.mahoe.banks.bsh.jobs.BshSynchronizeJobKontoauszug;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.Main;
import de.willuhn.jameica.hbci.HibiscusConsole;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.synchronize.SynchronizeEngine;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJob;
import de.willuhn.jameica.security.Login;
import de.willuhn.jameica.system.ApplicationCallback;
import de.willuhn.util.ApplicationException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A created account is synchronized through the backend; a web site that cannot be reached ends in the plug-in's message. */
class SynchronizeTest {

  @Test
  void unreachableSiteEndsInThePluginsLoginError() throws Exception {
    int closedPort;
    // Port 0 lets the system pick a free loopback port. The socket closes when the try block ends,
    // so nothing listens on that port when the proxy is used.
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closedPort = s.getLocalPort();
    }
    System.setProperty("jameica.proxy", "127.0.0.1:" + closedPort);
    final PrintStream stdout = System.out;
    try {
      Main.start();
      Settings.getWallet().set("PROXY_PASS_MAHOE", new Login("proxy", "proxy".toCharArray()));
      final Konto konto = Settings.getDBService().createObject(Konto.class, null);
      konto.setBLZ(SchwaebischHall.BLZ);
      konto.setKontonummer("4711");
      konto.setKundennummer("kunde");
      konto.setName("Erika Muster");
      konto.setBezeichnung("Bausparvertrag");
      konto.setAccountType(KontoType.BAUSPAR.getValue());
      konto.setBackendClass(MahoeSynchronizeBackend.class.getName());
      konto.store();
      konto.setMeta(MahoeSynchronizeBackend.BSH_VTN, "4711");

      final MahoeSynchronizeBackend backend = (MahoeSynchronizeBackend) SynchronizeEngine.getBackend(konto);
      final List<SynchronizeJob> jobs = backend.getSynchronizeJobs(konto);
      assertEquals(1, jobs.size());
      assertTrue(jobs.get(0) instanceof BshSynchronizeJobKontoauszug);

      // Queues "geheim" as the callback's answer for the prompt the run raises, so execute needs
      // no user at the console.
      ApplicationCallback.addAnswers("geheim");
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      // System.out is swapped for an in-memory UTF-8 stream before execute. The monitor reads
      // System.out inside the lambda, so it writes into this buffer as well, and the next
      // assertion searches that buffer.
      System.setOut(new PrintStream(out, true, "UTF-8"));
      assertThrows(ApplicationException.class, () -> backend.execute(jobs, new HibiscusConsole.Monitor(System.out)));
      // The output must hold "[Hinweis] " directly followed by the translated text. The captured
      // output is the failure message, so a mismatch shows what was actually printed.
      assertTrue(out.toString("UTF-8").contains("[Hinweis] " + I18N.tr("MahoeSynchronizeBackend.loginError")), out.toString("UTF-8"));
    } finally {
      System.setOut(stdout);
      System.clearProperty("jameica.proxy");
    }
  }
}
