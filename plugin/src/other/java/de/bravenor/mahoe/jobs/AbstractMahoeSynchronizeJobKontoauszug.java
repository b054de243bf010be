/*
 * Template for an account synchronization job that pulls data from a website. execute() reads the
 * account from the job context, has the subclass set webSite through getWebSite(), and logs in
 * unless the session is still valid. It then refreshes account information, lets the subclass
 * handle transactions and, if the account options allow it, fetches messages, reporting progress
 * at 10, 20, 30, 60 and 100 percent. The fields are filled in execute() before the abstract hooks
 * run, so subclasses read konto, kundennummer and monitor from them. On the last job the website
 * is logged off even when a later step throws.
 */
package de.bravenor.mahoe.jobs;

import de.bravenor.mahoe.messages.AbstractBankMessages;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.AbstractWebSite;
import de.bravenor.mahoe.web.WebAccountInformation;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.jameica.hbci.SynchronizeOptions;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJobKontoauszug;
import de.willuhn.logging.Level;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.rmi.RemoteException;
import java.util.List;

public abstract class AbstractMahoeSynchronizeJobKontoauszug<I extends WebAccountInformation, M extends AbstractBankMessages>
        extends SynchronizeJobKontoauszug implements InterfaceMahoeSynchronizeJob
{
    protected transient Konto konto;
    protected transient String kundennummer;
    /**
     * Must be assigned by getWebSite(); execute dereferences it right after that call.
     */
    protected transient AbstractWebSite<I, M> webSite;
    /**
     * Loaded from the website after login; it is passed to getMessages and is available to
     * handleTransactions.
     */
    protected transient I accountInfo;
    protected transient ProgressMonitor monitor;

    @Override
    public void execute(ProgressMonitor monitor, boolean lastJob) throws Exception
    {
        // The context entry "ctx.entity" is cast to Konto; an entry of another type would make
        // this line throw ClassCastException.
        konto = (Konto) this.getContext("ctx.entity");
        this.monitor = monitor;

        String accountname;
        try
        {
            kundennummer = konto.getKundennummer();
            accountname = konto.getBezeichnung();
        }
        catch (RemoteException e)
        {
            // Remote read failures are turned into an ApplicationException before any website work
            // starts.
            throw new ApplicationException(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readAccountInfoFailed"), e);
        }
        Logger.info(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readTransactionLoginfo", accountname, kundennummer));

        // initiate the website
        getWebSite();
        monitor.setPercentComplete(10);
        try
        {

        // An existing session is reused; login() runs only when the website reports that it is no
        // longer logged in.
        if (webSite.isStillLoggedIn())
            monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.connectionStillValid"));
        else
        {
            // do the login
            monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.startLogin"));
            login();
            Logger.info(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.loginSuccessful"));
            monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.loginSuccessful"));
        }
        monitor.setPercentComplete(20);

        // load the current account information
        monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.updateAccountInfo"));
        accountInfo = webSite.getAccountInformation();
        accountInfo.saveInformationInAccount(monitor);
        monitor.setPercentComplete(30);

        // get and store the transactions
        monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readTransactions"));
        handleTransactions();
        monitor.setPercentComplete(60);

        // get and store the messages
        try
        {
            SynchronizeOptions options = new SynchronizeOptions(konto);
            // Options are read per account; when they turn off message sync, the message step is
            // skipped.
            if (options.getSyncMessages())
            {
                monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readMessages"));
                int savedMsg = webSite.getMessages(accountInfo);
                // getMessages returns the number of stored messages; zero selects the
                // no-new-messages text.
                if (savedMsg == 0)
                    monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.noNewMessages"));
                else
                    monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.newMessagesStored", savedMsg));
            }
        }
        catch (WebSiteException | ApplicationException | RemoteException e)
        {
            // A message failure is only shown and logged, so the transactions already stored are
            // kept and the job goes on to the logoff check.
            monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readMessagesFailed"));
            Logger.error(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readMessagesFailedLog", e.getMessage()), e);
        }

        }
        finally
        {
        // do the logoff if we reached the lastJob
        if (lastJob)
        {
            monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.reachedLastJob"));
            // Placed in finally so that on the last job the session is closed even when login or a
            // fetch step throws; earlier jobs keep the session for the next job to reuse.
            webSite.logoff();
        }
        }

        // finished
        monitor.setPercentComplete(100);
    }

    /**
     * When debug logging is on, writes one line per transaction with its date, both purpose texts,
     * amount, balance and comment.
     */
    protected void debugLogTransactions(List<Umsatz> transactions)
    {
        if (Logger.isLogging(Level.DEBUG))
        {
            for (Umsatz umsatz : transactions)
            {
                try
                {
                    String umsatzString = I18N.tr("SynchronizeJobKontoauszug.transactionInfoLog",
                        umsatz.getDatum().toString(),
                        umsatz.getZweck(),
                        umsatz.getZweck2(),
                        Double.toString(umsatz.getBetrag()),
                        Double.toString(umsatz.getSaldo()),
                        umsatz.getKommentar());
                    Logger.debug(umsatzString);
                }
                catch (RemoteException e)
                {
                    // A remote failure on one transaction is logged, and the loop moves on to the
                    // next one.
                    Logger.error(I18N.tr("SynchronizeJobKontoauszug.createTransactionInfoStringFailed"), e);
                }
            }
        }
    }

    /**
     * Must assign webSite; it is called before any session check.
     */
    protected abstract void getWebSite() throws WebSiteException, ApplicationException;

    /**
     * Runs after accountInfo has been loaded, so implementations can rely on it being set.
     */
    protected abstract void handleTransactions() throws WebSiteException, ApplicationException;

    /**
     * Called only when the website reports no valid session.
     */
    protected abstract void login() throws WebSiteException, ApplicationException;
}
