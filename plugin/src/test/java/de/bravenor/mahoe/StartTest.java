package de.bravenor.mahoe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenor.mahoe.banks.aktien.Aktien;
import de.bravenor.mahoe.banks.bsh.SchwaebischHall;
import de.bravenor.mahoe.banks.santander.SantanderBank;
import de.bravenor.mahoe.banks.targobank.TargoBank;
import de.willuhn.jameica.Main;
import de.willuhn.jameica.system.Application;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The host starts the plug-in from its plugin.xml; the backend then offers every bank marked with @BankToAdd. */
class StartTest {

  @Test
  void startOffersTheAnnotatedBanks() throws Exception {
    Main.start();

    assertTrue(Application.getPluginLoader().getPlugin(MahoeMain.class) instanceof MahoeMain);
    final Map<String, String> banks = MahoeSynchronizeBackend.getBlzSupported();
    assertEquals(Map.of("99999999", Aktien.NAME, "001", "BCEE", "50220500", "Bank of Scotland",
        SchwaebischHall.BLZ, SchwaebischHall.NAME, SantanderBank.BLZ, SantanderBank.NAME, TargoBank.BLZ, TargoBank.NAME), banks);
    // the update handler registered itself and ran on "system started"
    assertTrue(Settings.isBackEndClassUpdated());
  }
}
