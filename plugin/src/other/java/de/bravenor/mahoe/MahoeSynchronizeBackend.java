/*
 * Acts as the Jameica synchronization backend for accounts whose bank code has been registered in
 * a static map, offers extra account property names per bank code, and runs a group's jobs one
 * after another. The static maps are filled through addBlzSupported and addWalletPrefix; supports
 * then accepts an account only when the base class accepts the job type and the account's BLZ is a
 * key of the BLZ map. createJobGroup hands each account to a MahoeJobGroup, whose sync executes
 * the queued jobs, reports progress, and rethrows every job failure after notifying the user.
 */
package de.bravenor.mahoe;

import com.gargoylesoftware.htmlunit.Version;

import de.bravenor.mahoe.jobs.InterfaceMahoeSynchronizeJob;
import de.bravenor.mahoe.jobs.MahoeSynchronizeJobProvider;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.synchronize.AbstractSynchronizeBackend;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJob;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.jameica.system.OperationCanceledException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Backend fuer die Synchronisierung der von Mahoe unterstuetzten Konten.
 */
public class MahoeSynchronizeBackend extends AbstractSynchronizeBackend<MahoeSynchronizeJobProvider> {

    @Deprecated
    public static final String ASK_FILENAME = "Dateinamen nachfragen";

    /* Properties */

    public static final String BACKEND_NAME = "de.bravenor.mahoe.MahoeSynchronizeBackend";
    /**
     * The property-name constants below are also the keys that getPropertyNames returns for the
     * matching bank codes.
     */
    public static final String BANK_NAME = "Name der Bank";
    /**
     * Maps a bank code to its bank name; because addBlzSupported uses putIfAbsent, the first name
     * registered for a code stays when the same code is added again.
     */
    private static final ConcurrentHashMap<String, String> BLZ_SUPPORTED = new ConcurrentHashMap <String, String>();
    /**
     * Keyed the other way round from BLZ_SUPPORTED, bank name to wallet prefix, so a second prefix
     * for the same bank name is ignored.
     */
    private static final ConcurrentHashMap<String, String> WALLET_PREFIXES = new ConcurrentHashMap <String, String>();
    public static final String BSH_VTN = "Vertragsnummer (VTN)";

    public static final String CARD_ACCOUNT = "Kartenkonto";
    public static final String CARD_COMPANY = "Anbieter";
    public static final String CARD_NUMBER = "Kartennummer";

    public static final String CLEARING_ACCOUNT = "Konto-ID der Buchung";
    public static final String CREATE_CLEARING = "Ausgleichsbuchung ?";
    public static final String KONTO_VERSION = "KtoVersion";
    public static final String ACC_STATEM_MAX_DAYS_BACK = "Abrufzeitraum Kontoauszuege";
    @Deprecated
    public static final String MAX_ASK_FILENAME_COUNT = "Max. Speichern Fragen";
    public static final String PW_ASK_ALWAYS = "Passwort immer nachfragen";
    @Deprecated
    public static final String SAVE_PDF = "PDF speichern";
    @Deprecated
    public static final String SAVE_PDF_PATH = "Speicherpfad";
    public static final String PW_DEBUG_SHOW = "Passwort anzeigen";

    public static void addBlzSupported (String blz, String bankName) {
        getBlzSupported().putIfAbsent(blz, bankName);
    }

    public static void addWalletPrefix (String prefix, String bankName) {
        getWalletPrefixs().putIfAbsent(bankName, prefix);
    }

    public static ConcurrentMap<String, String> getBlzSupported() {
        return BLZ_SUPPORTED;
    }

    public static ConcurrentMap<String, String> getWalletPrefixs() {
        return WALLET_PREFIXES;
    }

    @Override
    public String getName() {
        // The display name differs from BACKEND_NAME, which holds the fully qualified class name.
        return "Mahoe";
    }

    @Override
    public List<String> getPropertyNames(final Konto konto) {

        // Null rather than an empty list is returned for accounts without extra properties: a null
        // account, an account with flag 1, the BIC branch and any unlisted bank code.
        List<String> result = null;

        try {
            if (konto == null || konto.hasFlag(1)) {
                return result;
            }

            // Each known bank code gets its own list, e.g. an account with BLZ 30020900 yields
            // three entries: card account, card number and card company.
            if ("31010833".equals(konto.getBLZ())) {
                result = new ArrayList<String>();
                result.add(BANK_NAME);
            } else if ("30020900".equals(konto.getBLZ())) {
                result = new ArrayList<String>();
                result.add(CARD_ACCOUNT);
                result.add(CARD_NUMBER);
                result.add(CARD_COMPANY);
            } else if ("62220000".equals(konto.getBLZ())) {
                result = new ArrayList<String>();
                result.add(BSH_VTN);
            } else if ("BCEELULLXXX".equals(konto.getBic())) {
            }
        } catch (RemoteException re) {
            // A remote failure while reading BLZ or BIC is only logged, so the caller receives
            // whatever list had been built so far.
            Logger.error(I18N.tr("MahoeSynchronizeBackend.propertyNameNotFound"), re);
        }

        return result;
    }

    @Override
    public boolean supports(final Class<? extends SynchronizeJob> type, final Konto konto) {

        boolean support = false;

        // The BLZ lookup runs only after the base class accepts the job type for this account; a
        // RemoteException while reading the BLZ leaves support false.
        if (super.supports(type, konto)) {
            try {
                Logger.debug("Support BLZ: " + konto.getBLZ());
                Logger.debug(I18N.tr("MahoeSynchronizeBackend.jobType") + type.getName());

                if (getBlzSupported().containsKey(konto.getBLZ())) {
                    support = true;
                }

            } catch (RemoteException re) {
                Logger.error(I18N.tr("MahoeSynchronizeBackend.checkSupportedFailed"), re);
            }
        }

        return support;
    }

    /**
     * Erzeugt ein JobGroup.
     */
    @Override
    protected AbstractSynchronizeBackend.JobGroup createJobGroup(final Konto konto) {
        return new MahoeJobGroup(konto);

    }

    /**
     * Liefert das Interface der Job-Provider dieses Backends.
     */
    @Override
    protected Class<MahoeSynchronizeJobProvider> getJobProviderInterface() {
        return MahoeSynchronizeJobProvider.class;
    }

    /**
     * Job group for a single account; sync works on the jobs list and worker inherited from the
     * base JobGroup.
     */
    protected class MahoeJobGroup extends JobGroup {

        /**
         * ct
         *
         * @param konto konto
         */
        protected MahoeJobGroup(final Konto konto) {
            super(MahoeSynchronizeBackend.this, konto);
        }

        /**
         * Fuehrt die Synchronisierungsauftrage aus.
         *
         * @see de.willuhn.jameica.hbci.synchronize.AbstractSynchronizeBackend.JobGroup#sync()
         */
        @Override
        protected void sync() throws Exception {

            ProgressMonitor monitor = worker.getMonitor();
            String ktoLang = getKonto().getLongName();
            // Integer share of 100 per job; with three jobs each adds 33, so progress ends at 99
            // after all jobs succeed.
            int step = 100 / worker.getSynchronization().size();

            // 1. Allgemeine Info
            monitor.log(" ");
            monitor.log(I18N.tr("MahoeSynchronizeBackend.syncAccountMsg", ktoLang));
            Logger.info(I18N.tr("MahoeSynchronizeBackend.syncAccountMsg", ktoLang));

            int jobsCount = 0;

            // 2. Das koennte gerade interessant sein
            String text = "Java: " + System.getProperty("java.version") + " | OS: " + System.getProperty("os.name") + " "
                    + System.getProperty("os.arch") + " | HTMLUnit: " + Version.getProductVersion() + " | System-Encoding : "
                    + System.getProperty("file.encoding") + " | Mahoe: "
                    + Application.getPluginLoader().getPlugin(MahoeMain.class).getManifest().getVersion();

            // The environment summary goes to both the log and the progress monitor once per
            // group, before any job runs.
            Logger.info(text);
            monitor.log(text);

            for (SynchronizeJob job : this.jobs) {

                // Checked before every job so a cancellation stops the group between jobs.
                checkInterrupted();

                // The counter tells execute, through its second argument, whether the current job
                // is the last one; with three jobs only the third receives true.
                jobsCount++;

                try {
                    ((InterfaceMahoeSynchronizeJob) job).execute(monitor, jobsCount == this.jobs.size());

                } catch (OperationCanceledException e) {
                    // Cancellation is rethrown unchanged; its catch sits before the generic
                    // Exception catch so it is not wrapped into an ApplicationException.
                    Logger.debug(e.getMessage());
                    throw e;

                } catch (WebSiteException e) {

                    // Every branch below notifies in its own way and then rethrows, so the first
                    // failing job ends the loop, skipping its progress step and all remaining
                    // jobs.
                    switch (e.getType()) {

                    case LOGIN_FAILED: {

                        // A failed login alerts through the callback, a status bar message and the
                        // monitor's status text, but leaves the monitor status itself unchanged.
                        String msg = I18N.tr("MahoeSynchronizeBackend.loginFailed");
                        Logger.error(msg, e);

                        Application.getCallback().notifyUser(msg);
                        StatusBarMessage msgUser = new StatusBarMessage(msg, 2);
                        Application.getMessagingFactory().sendMessage(msgUser);

                        monitor.setStatusText(msg);
                        throw e;
                    }

                    case LOGIN_ERROR: {

                        // A login error notifies the user and sets the status text but sends no
                        // status bar message.
                        String msg = I18N.tr("MahoeSynchronizeBackend.loginError");
                        Logger.error(msg, e);

                        Application.getCallback().notifyUser(msg);

                        monitor.setStatusText(msg);
                        throw e;
                    }

                    case SERVICE_UNAVAILABLE: {

                        String msg = I18N.tr("MahoeSynchronizeBackend.serviceUnavailable");
                        Logger.error(msg, e);

                        Application.getCallback().notifyUser(msg);
                        StatusBarMessage msgUser = new StatusBarMessage(msg, 1);
                        Application.getMessagingFactory().sendMessage(msgUser);

                        monitor.setStatusText(I18N.tr("MahoeSynchronizeBackend.serviceUnavailable"));
                        // Besides the messages, the monitor is marked as cancelled before
                        // rethrowing.
                        monitor.setStatus(ProgressMonitor.STATUS_CANCEL);

                        throw e;
                    }

                    case TRANSFER_FAILED: {

                        // The exception's own message is shown to the user here, while the monitor
                        // gets a fixed German text.
                        String msg = e.getMessage();
                        Logger.error(msg, e);

                        Application.getCallback().notifyUser(msg);
                        StatusBarMessage msgUser = new StatusBarMessage(msg, 1);
                        Application.getMessagingFactory().sendMessage(msgUser);

                        monitor.setStatusText("Überweisung konnte nicht eingereicht werden.");
                        monitor.setStatus(ProgressMonitor.STATUS_CANCEL);

                        throw e;
                    }

                    default: {

                        // Other website failure types are logged with their message, but the user
                        // sees only a generic status bar text and no callback notification.
                        Logger.error(I18N.tr("MahoeSynchronizeBackend.getTransactionsFailedLog", e.getMessage()), e);
                        String msg = I18N.tr("MahoeSynchronizeBackend.getTransactionsFailedMsg");

                        StatusBarMessage msgUser = new StatusBarMessage(msg, 1);
                        Application.getMessagingFactory().sendMessage(msgUser);

                        throw e;
                    }

                    }

                } catch (ApplicationException e) {

                    // Application exceptions already carry a message meant for the user, so they
                    // pass through unwrapped.
                    Logger.error(e.getMessage(), e);
                    throw e;

                } catch (Exception e) {

                    Logger.error(I18N.tr("MahoeSynchronizeBackend.generalExpectionOccured"), e);
                    // Any other exception is logged and wrapped into an ApplicationException with
                    // a generic localized message, keeping the original as cause.
                    throw new ApplicationException (I18N.tr("MahoeSynchronizeBackend.generalExpectionOccured"), e);

                }

                // Reached only when the job finished without throwing.
                monitor.addPercentComplete(step);
            }

        }

    }

}
