package de.bravenor.mahoe.jobs;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.MahoeKontoauszugPDF;
import de.bravenor.mahoe.web.WebAccountInformation;
import de.bravenor.mahoe.web.WebSite;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.datasource.GenericIterator;
import de.willuhn.jameica.hbci.HBCI;
import de.willuhn.jameica.hbci.MetaKey;
import de.willuhn.jameica.hbci.messaging.ImportMessage;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Kontoauszug;
import de.willuhn.jameica.hbci.server.KontoauszugPdfUtil;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJobKontoauszugPdf;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base for a statement PDF sync job: same login flow as the transaction job, then downloads
 * statements and stores only those not saved yet.
 */
public abstract class AbstractMahoeSynchronizeJobKontoauszugPdf<I extends WebAccountInformation>
        extends SynchronizeJobKontoauszugPdf implements InterfaceMahoeSynchronizeJob
{
    protected transient Konto konto;
    protected transient String kundennummer;
    protected transient WebSite<I> webSite;
    protected transient I accountInfo;
    protected transient ProgressMonitor monitor;

    /**
     * Prueft, ob der Kontoauszug bereits gespeichert ist.
     * @param k der auf Mehrfach-Speicherung zu pruefende Kontoauszug.
     * @return true, wenn er schon gespeichert ist.
     */
    private static boolean isDoubleEntry(Kontoauszug k)
    {
        boolean isDouble = false;
        try
        {
            Konto konto = k.getKonto();

            // Only statements of the same account created on the same date are candidates; the
            // field comparison then decides.
            GenericIterator<Kontoauszug> existingStatemets = KontoauszugPdfUtil.getList(
                    konto, k.getErstellungsdatum(), k.getErstellungsdatum(), false);
            // The loop stops at the first equal statement.
            for (; existingStatemets.hasNext() && !isDouble; )
                isDouble = statementsEqual(k, existingStatemets.next());
        }
        catch (RemoteException e)
        {
            // If the lookup fails, the statement counts as new and is stored.
            Logger.warn(I18N.tr("TransactionSaver.isDoubleCheckFailed") + e.getMessage());
        }
        return isDouble;
    }

    /**
     * Prueft zwei Objekte auf Gleichheit.
     * Die Methode akzeptiert auch null als Wert.
     * @param o1 das eine Objekt.
     * @param o2 das andere Objekt.
     * @return true, wenn sie aequivalent sind.
     */
    private static boolean objectEqual(Object o1, Object o2)
    {
        if (o1 == null && o2 == null)
            return true;

        // Two nulls are equal, and one null never equals a non-null value; for example (null, "a")
        // gives false.
        return !(o1 == null) && o1.equals(o2);
    }

    /**
     * Prueft, ob es sich bei den beiden uebergebenen Kontoauszuegen um den Gleichen Auszug handelt.
     * @param new_k das neue Objekt.
     * @param existing das gespeicherte Objekt.
     * @return true, wenn es sich um den selben Kontoauszug handelt.
     * @throws RemoteException
     */
    private static boolean statementsEqual(Kontoauszug new_k, Kontoauszug existing) throws RemoteException
    {
        // All nine fields must match, including comment and names; the PDF data itself is not
        // compared.
        if (!objectEqual(existing.getKommentar(), new_k.getKommentar()))
            return false;
        if (!objectEqual(existing.getName1(), new_k.getName1()))
            return false;
        if (!objectEqual(existing.getName2(), new_k.getName2()))
            return false;
        if (!objectEqual(existing.getName3(), new_k.getName3()))
            return false;
        if (!objectEqual(existing.getErstellungsdatum(), new_k.getErstellungsdatum()))
            return false;
        if (!objectEqual(existing.getVon(), new_k.getVon()))
            return false;
        if (!objectEqual(existing.getBis(), new_k.getBis()))
            return false;
        if (!objectEqual(existing.getJahr(), new_k.getJahr()))
            return false;
        return objectEqual(existing.getNummer(), new_k.getNummer());
    }

    @Override
    public void execute(ProgressMonitor monitor, boolean lastJob) throws Exception
    {
        // The job context must hold the Konto under ctx.entity; any other type fails the cast.
        konto = (Konto) getContext("ctx.entity");
        this.monitor = monitor;

        String accountname;
        try
        {
            kundennummer = konto.getKundennummer();
            accountname = konto.getBezeichnung();
        }
        catch (RemoteException e)
        {
            throw new ApplicationException(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readAccountInfoFailed"), e);
        }
        Logger.info(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readTransactionLoginfo", accountname, kundennummer));

        // initiate the website
        getWebSite();
        monitor.setPercentComplete(10);

        // getWebSite must have assigned webSite; a session left open by an earlier job skips the
        // login.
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
        // Unlike the transaction job, the account data is only read here and not saved into the
        // account.
        accountInfo = webSite.getAccountInformation();

        // get and store the account statements
        monitor.setPercentComplete(30);
        monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.readAccountSheets"));
        handleAccountSheets();
        monitor.setPercentComplete(80);

        // do the logoff if we reached the lastJob
        if (lastJob)
        {
            // Logoff happens only after the last job, so following jobs can reuse the session.
            monitor.setStatusText(I18N.tr("AbstractMahoeSynchronizeJobKontoauszug.reachedLastJob"));
            webSite.logoff();
        }

        // finished
        monitor.setPercentComplete(100);
    }

    /**
     * Must assign the webSite field; execute dereferences it right after this call.
     */
    protected abstract void getWebSite() throws WebSiteException, ApplicationException;

    /**
     * Holt die Kontoauszuege von der Web-Site und speichert die noch nicht vorhandenen.
     *
     * @throws WebSiteException
     * @throws ApplicationException
     */
    protected void handleAccountSheets() throws WebSiteException, ApplicationException
    {
        try
        {
            List<MahoeKontoauszugPDF> accSheets = getAccoutStatements();

            // One timestamp serves as the read date for every statement of this run.
            Date now = new Date();
            // The last-download time after the loop is written even when the list is empty or
            // every entry was already saved.
            for (MahoeKontoauszugPDF mahoeKontoauszugPDF : accSheets)
            {
                // store in db
                Kontoauszug ktoauszug = mahoeKontoauszugPDF.getAccountStatement();

                Logger.info(I18N.tr("AbstractMahoeSynchronizeJobKontoauszugPdf.saveAccountStatementInfo", ktoauszug.getJahr(), ktoauszug.getNummer(), ktoauszug.getErstellungsdatum()));

                // Sicherheitsabfrage, ob der Kontoauszug bereits gespeichert wurde.
                if (isDoubleEntry(ktoauszug))
                {
                    // Skipped statements are not marked read, stored, imported or counted in the
                    // protocol.
                    Logger.info(I18N.tr("AbstractMahoeSynchronizeJobKontoauszugPdf.accountStatementAlreaydSaved"));
                    continue;
                }

                // Wenn in den Importeinstellungen konfiguriert, Kontoauszug als gelesen markieren
                if (Boolean.parseBoolean(MetaKey.KONTOAUSZUG_MARK_READ.get(konto)))
                    ktoauszug.setGelesenAm(now);

                // The record is stored first, then the PDF bytes for it, then the import is
                // announced; each stored statement adds one protocol entry.
                ktoauszug.store();
                KontoauszugPdfUtil.receive(ktoauszug, mahoeKontoauszugPDF.getData());
                Application.getMessagingFactory().sendMessage(new ImportMessage(ktoauszug));

                konto.addToProtokoll(I18N.tr("AbstractMahoeSynchronizeJobKontoauszugPdf.accountStatementsDownloaded"), 1);
            }

            // store the last download timestamp in the account meta data
            MetaKey.KONTOAUSZUG_INTERVAL_LAST.set(konto, HBCI.LONGDATEFORMAT.format(new Date()));
            monitor.setPercentComplete(90);
        }
        catch (RemoteException e)
        {
            // A remote error stops the loop at that statement and is rethrown as an
            // ApplicationException.
            Logger.error(I18N.tr("AbstractMahoeSynchronizeJobKontoauszugPdf.savePdfFailed"), e);
            throw new ApplicationException(e.getMessage(), e);
        }
    }

    /**
     * Do here the login in the bank site.
     *
     * @throws WebSiteException
     * @throws ApplicationException
     */
    protected abstract void login() throws WebSiteException, ApplicationException;

    /**
     * Returns whatever the site delivers; duplicates are filtered later in handleAccountSheets.
     */
    private List<MahoeKontoauszugPDF> getAccoutStatements() throws WebSiteException, ApplicationException
    {
        List<MahoeKontoauszugPDF> statements = new ArrayList<>();
        try
        {
            // Logs the previous download time before fetching.
            Logger.info(I18N.tr("AbstractMahoeSynchronizeJobKontoauszugPdf.lastDownload", MetaKey.KONTOAUSZUG_INTERVAL_LAST.get(konto)));
            statements = webSite.getAccountSheets(accountInfo);
        }
        catch (RemoteException e)
        {
            throw new ApplicationException(I18N.tr("AbstractMahoeSynchronizeJobKontoauszugPdf.errorGettingStatements"), e);
        }
        return statements;
    }
}
