package de.bravenor.mahoe;

import de.bravenor.mahoe.utils.BankToAdd;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.jameica.plugin.AbstractPlugin;
import de.willuhn.jameica.plugin.Version;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.io.IOException;

public class MahoeMain extends AbstractPlugin {

    public MahoeMain() {
        super();
    }

    @Override
    public void init() {

        // In der Init-Funktion werden die BLZ eintraege
        // und die Wallet Prefixe dem BackEnd hinzugefuegt
        this.loadProviders();
    }

    @Override
    public void update(Version oldVersion) throws ApplicationException {

        // Keeps the version that was installed before this update so later code can compare
        // against it. It is held in memory only.
        Settings.setOldVersion(oldVersion);

    }

    /**
     * Looks at all classes in de.bravenor.mahoe and looks for the {@link BankToAdd}
     * annotation. If found, its BLZ and wallet prefix are registered at the backend.
     */
    private void loadProviders() {

        try {
            Class<?> [] classes = Utils.getClasses("de.bravenor.mahoe");
            for (Class<?> clazz : classes) {

                if (clazz.isAnnotationPresent(BankToAdd.class)) {

                    BankToAdd blzAnnotation =  (BankToAdd) clazz.getAnnotation(BankToAdd.class);

                    String blz = blzAnnotation.blz();
                    String name = blzAnnotation.name();
                    String walletPrefix = blzAnnotation.walletPrefix();

                    // Both registries use putIfAbsent, so when two annotated classes share a BLZ
                    // or a bank name, the class found first wins.
                    MahoeSynchronizeBackend.addBlzSupported(blz, name);
                    MahoeSynchronizeBackend.addWalletPrefix (walletPrefix, name);

                    Logger.info(I18N.tr("MahoeMain.loadBLZ",name, blz));
                }

            }

        } catch (IOException e) {
            // A failed scan registers no bank at all, so supports() then rejects every account.
            Logger.error(I18N.tr("MahoeMain.loadingClassesFailed",e.getLocalizedMessage()),e);
        }

    }

}
