package de.bravenor.mahoe;

import com.gargoylesoftware.htmlunit.Version;

import de.bravenor.mahoe.jobs.InterfaceMahoeSynchronizeJob;
import de.bravenor.mahoe.jobs.MahoeSynchronizeJobProvider;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.AbstractSeleniumWebSite;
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
 * Backend for Online Banking with Selenium
 */
public class MahoeSynchronizeBackend
    extends AbstractSynchronizeBackend<MahoeSynchronizeJobProvider> {

  /**
   * Name of class
   */
  public static final String BACKEND_NAME =
      "de.bravenor.mahoe.MahoeSynchronizeBackend";
  /**
   * Constant for bank name
   */
  public static final String BANK_NAME = "Name der Bank";
  /**
   * ConcurrentHashMap with supported BLZs so far
   */
  private static final ConcurrentHashMap<String, String> BLZ_SUPPORTED =
      new ConcurrentHashMap<String, String>();

  /**
   * ConcurrentHashMap, wallet prefix per bank name
   */
  private static final ConcurrentHashMap<String, String> WALLET_PREFIXES =
      new ConcurrentHashMap<String, String>();
  /**
   * Name of BSH contract number (VTN)
   */
  public static final String BSH_VTN = "Vertragsnummer (VTN)";

  /**
   * Constant for card account
   */
  public static final String CARD_ACCOUNT = "Kartenkonto";

  /**
   * Name of card company
   */
  public static final String CARD_COMPANY = "Anbieter";

  /**
   * Name of cardnumber
   */
  public static final String CARD_NUMBER = "Kartennummer";

  /**
   * Name for clearing account
   */
  public static final String CLEARING_ACCOUNT = "Konto-ID der Buchung";

  /**
   * Name of option whether to create clearing bookings
   */
  public static final String CREATE_CLEARING = "Ausgleichsbuchung ?";

  /**
   * Property name of account version
   */
  public static final String KONTO_VERSION = "KtoVersion";

  /**
   * Property for period to fetch account statements
   */
  public static final String ACC_STATEM_MAX_DAYS_BACK =
      "Abrufzeitraum Kontoauszuege";

  /**
   * check box for forcing password dialog (always asks for password)
   */
  public static final String PW_ASK_ALWAYS = "Passwort immer nachfragen";

  /**
   * option to show the password
   */
  public static final String PW_DEBUG_SHOW = "Passwort anzeigen";

  /**
   * to stay logged in at bank
   */
  public static final String STAY_LOGGED_IN = "Angemeldet bleiben";

  /**
   * Adds BLZ and bank to set of supported banks.
   *
   * @param blz  Code of bank to add
   * @param name name of bank to add
   */
  public static void addBlzSupported(final String blz, final String name) {
    Logger.debug(String.format("Adding %s with BLZ %s to MAHOE supported " +
        "banks.", name, blz));
    // putIfAbsent keeps the first name registered for a BLZ; a duplicate is still logged at debug
    // level but does not replace it.
    getBlzSupported().putIfAbsent(blz, name);
  }

  /**
   * Adds new prefix to set of wallet prefixes
   *
   * @param walletPrefix wallet prefix
   * @param name         name of bank
   */
  public static void addWalletPrefix(final String walletPrefix,
                                     final String name) {
    // Keyed by bank name, not by BLZ, and the argument order is the reverse of addBlzSupported.
    getWalletPrefixs().putIfAbsent(name, walletPrefix);
  }

  /**
   * Returns the live map, so callers see, and can change, the registrations.
   */
  public static ConcurrentMap<String, String> getBlzSupported() {
    return BLZ_SUPPORTED;
  }

  public static ConcurrentMap<String, String> getWalletPrefixs() {
    return WALLET_PREFIXES;
  }

  /**
   * Get name of backend
   *
   * @return returns name of back end
   */
  public String getName() {
    return "Mahoe";
  }

  /**
   * Get bank specific property names of an account
   *
   * @param konto account
   * @return returns list of property names, or null if none
   */
  @Override
  public List<String> getPropertyNames(final Konto konto) {

    // Stays null for a null or disabled account, for any other BLZ, and when reading the account
    // fails remotely.
    List<String> result = null;
    try {
      if (konto != null && !konto.hasFlag(Konto.FLAG_DISABLED)) {
        // Only these three BLZs get extra account properties; the names returned are the labels
        // shown for those properties.
        if ("31010833".equals(konto.getBLZ())) {
          result = new ArrayList<>();
          result.add(BANK_NAME);
        } else if ("30020900".equals(konto.getBLZ())) {
          result = new ArrayList<>();
          result.add(CARD_ACCOUNT);
          result.add(CARD_NUMBER);
        } else if ("62220000".equals(konto.getBLZ())) {
          result = new ArrayList<>();
          result.add(BSH_VTN);
        }

      }
    } catch (final RemoteException re) {
      Logger.error(I18N.tr("MahoeSynchronizeBackend.propertyNameNotFound"),
          re);
    }
    return result;
  }

  /**
   * Check whether the job type is supported for the account
   *
   * @param type job type
   * @param konto account
   * @return true if support of account is available
   */
  @Override
  public boolean supports(final Class<? extends SynchronizeJob> type,
                          final Konto konto) {

    boolean support = false;
    // The base check must pass first; then only a BLZ registered at startup counts, whatever the
    // job type. A RemoteException yields false.
    if (super.supports(type, konto)) {
      try {
        Logger.debug("Support BLZ: " + konto.getBLZ());
        Logger.debug(I18N.tr("MahoeSynchronizeBackend.jobType") + type.getName
            ());
        if (getBlzSupported().containsKey(konto.getBLZ())) {
          support = true;
        }
      } catch (final RemoteException re) {
        Logger.error(I18N.tr("MahoeSynchronizeBackend.checkSupportedFailed"),
            re);
      }
    }
    return support;
  }

  /**
   * Create new Job Group
   *
   * @param konto account
   * @return new MahoeJobGroup
   */
  @Override
  protected AbstractSynchronizeBackend.JobGroup createJobGroup(
      final Konto konto) {
    return new MahoeJobGroup(konto);
  }

  /**
   * Returns the interface class to be implemented by the synchronization job
   * providers.
   * Jobs created with this backend have to support this interface, otherwise
   * they're not
   * compatible with Mahoe.
   *
   * @return The Class type used to identify providers for this backend.
   */
  @Override
  protected Class<MahoeSynchronizeJobProvider> getJobProviderInterface() {
    return MahoeSynchronizeJobProvider.class;
  }

  /**
   * Job group class.
   * <br>Runs the synchronization jobs of one account.
   */
  protected class MahoeJobGroup extends JobGroup {

    /**
     * Create new Job group for Mahoe synchronization
     *
     * @param konto Konto to work with
     */
    protected MahoeJobGroup(final Konto konto) {
      super(MahoeSynchronizeBackend.this, konto);
    }

    /**
     * Perform Synchronization
     *
     * @throws Exception If anything unexpected happens along the line (an
     *                   exception is
     *                   considered as an error and will cause synchronization
     *                   to abort anyway).
     */
    @Override
    protected void sync() throws Exception {

      final ProgressMonitor monitor = worker.getMonitor();
      final String ktoLang = this.getKonto().getLongName();
      // Integer division, e.g. 4 entries give 25 and 3 give 33, so the total can end below 100. It
      // is added once per finished job, not per account.
      final int step = 100 / worker.getSynchronization().size(); // 100%
      // geteilt durch die Anzahl der Konten
      monitor.log(" ");
      monitor.log(I18N.tr("MahoeSynchronizeBackend.syncAccountMsg", ktoLang));
      Logger.info(I18N.tr("MahoeSynchronizeBackend.syncAccountMsg", ktoLang));

      int jobsCount = 0;

      // Environment summary for support logs; the plugin is looked up twice for version and build
      // number.
      final String text =
          "Java: " + System.getProperty("java.version") + " | OS: "
              + System.getProperty("os.name") + " "
              + System.getProperty("os.arch")
              + " | HTMLUnit: " + Version.getProductVersion()
              + " | System-Encoding : " + System.getProperty("file.encoding")
              + " | Mahoe: " + Application.getPluginLoader()
              .getPlugin(MahoeMain.class).getManifest().getVersion() + "("
              + Application.getPluginLoader().getPlugin(MahoeMain.class)
              .getManifest().getBuildnumber() + ")" ;
      Logger.info(text);
      monitor.log(text);

      // Cancellation is checked only between jobs, so a job already running finishes first.
      try {
      for (final SynchronizeJob job : jobs) {
        // Bei jedem Job in der Liste checken, ob der User die Aktion
        // abgebrochen hat.
        // Dann API-konform mit einer OperationCanceledException
        checkInterrupted();
        // The counter makes the second argument of execute true only for the last job of this
        // group.
        jobsCount++;
        // We work on the interface. jobs have to comply with this
        // interface to be used by this backend
        try {
          ((InterfaceMahoeSynchronizeJob) job).execute(monitor,
              (jobsCount == jobs.size()));
        } catch (final OperationCanceledException e) {
          // Rethrown unchanged and caught before the general Exception handler, so the caller sees
          // a cancel rather than an error.
          Logger.debug(e.getMessage());
          throw e;
        } catch (final WebSiteException e) {
          // Every branch rethrows, so the first failing job ends the group and later jobs are
          // skipped.
          switch (e.getType()) {
            // Dialog plus an info popup.
            case LOGIN_FAILED: {
              final String msg = I18N.tr("MahoeSynchronizeBackend" +
                  ".loginFailed");
              Logger.error(msg, e);
              // show a dialog
              Application.getCallback().notifyUser(msg);
              // show a blue popup
              final StatusBarMessage msgUser =
                  new StatusBarMessage(msg, StatusBarMessage.TYPE_INFO);
              Application.getMessagingFactory().sendMessage(msgUser);
              monitor.setStatusText(msg);
              throw e;
            }
            // Dialog only, no popup.
            case LOGIN_ERROR: {
              final String msg =
                  I18N.tr("MahoeSynchronizeBackend.loginError");
              Logger.error(msg, e);
              // show a dialog
              Application.getCallback().notifyUser(msg);
              monitor.setStatusText(msg);
              throw e;
            }
            // Dialog plus an error popup.
            case SERVICE_UNAVAILABLE: {
              final String msg =
                  I18N.tr("MahoeSynchronizeBackend.serviceUnavailable");
              Logger.error(msg, e);
              // show a dialog
              Application.getCallback().notifyUser(msg);
              final StatusBarMessage msgUser =
                  new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
              Application.getMessagingFactory().sendMessage(msgUser);
              monitor
                  .setStatusText(I18N
                      .tr("MahoeSynchronizeBackend.serviceUnavailable"));
              monitor.setStatus(ProgressMonitor.STATUS_CANCEL);
              throw e;
            }
            case TRANSFER_FAILED: {
              // Uses the exception's own message rather than a translated text.
              final String msg = e.getMessage();
              Logger.error(msg, e);
              Application.getCallback().notifyUser(msg);
              final StatusBarMessage msgUser =
                  new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
              Application.getMessagingFactory().sendMessage(msgUser);
              monitor
                  .setStatusText(
                      "Überweisung konnte nicht eingereicht werden.");
              monitor.setStatus(ProgressMonitor.STATUS_CANCEL);
              throw e;
            }
            // Any other type gets an error popup but no dialog.
            default: {
              Logger.error(I18N
                  .tr("MahoeSynchronizeBackend.getTransactionsFailedLog",
                      e.getMessage()), e);

              final String msg = I18N
                  .tr("MahoeSynchronizeBackend.getTransactionsFailedMsg");
              final StatusBarMessage msgUser =
                  new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
              Application.getMessagingFactory().sendMessage(msgUser);
              throw e;
            }
          }
        } catch (final ApplicationException e) {
          Logger.error(e.getMessage(), e);
          throw e;
        } catch (final Exception e) {
          Logger.error(
              I18N.tr("MahoeSynchronizeBackend.generalExpectionOccured"), e);
          // Wraps anything else, keeping the cause, so the caller only has to handle
          // ApplicationException.
          throw new ApplicationException(
              I18N.tr("MahoeSynchronizeBackend.generalExpectionOccured"), e);
        }
        // Reached only after the job succeeded; a failed job adds no progress.
        monitor.addPercentComplete(step);
      }
      } finally {
      // Also runs when a job throws, so the browser is closed whenever auto-close is on.
      if (Settings.isSeleniumAutoClose()) {
        AbstractSeleniumWebSite.shutDown();
      }
      }
    }
  }

}
