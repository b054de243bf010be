/*
 * Provides a site object for accounts without online functions. One static instance is shared and
 * pointed at the Konto of each getInstance call. Each online operation is a no-op, an empty result
 * or a fixed answer: transactions come back as new empty lists, account information is whatever
 * the base class holds, statement PDFs throw an unsupported-operation exception, and the session
 * counts as logged in, so login and logoff need no particular order.
 */
package de.bravenor.mahoe.banks.aktien.jobs.web;

import com.gargoylesoftware.htmlunit.WebClient;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.AbstractWebSite;
import de.bravenor.mahoe.web.MahoeKontoauszugPDF;
import de.bravenor.mahoe.web.WebSiteException;
import de.bravenor.mahoe.web.WebSiteExceptionTypes;
import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.util.ApplicationException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Platzhalter-Implementierung einer Webseite ohne Online-Funktionen.
 */
public final class AktienWebSite extends AbstractWebSite<WebClient, AktienWebAccountInformation, AktienBankMessages> {

    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static AktienWebSite instance;

    public static AktienWebSite getInstance(final Konto konto) throws WebSiteException {
        // The shared instance is set to the Konto of each call.
        if (instance == null) {
            instance = new AktienWebSite(konto);
        } else {
            // Earlier references point to this same object, so they are affected by this update
            // too.
            instance.setAccountBasicInfo(konto);
        }

        return instance;

    }

    private AktienWebSite(final Konto konto) throws WebSiteException {
        super(konto);
    }

    @Override
    protected Calendar getStartdate() {
        // Returns the current moment on each call, not a fixed past date.
        return Calendar.getInstance();
    }

    @Override
    public void createSepaTransfer(final AuslandsUeberweisung aUeberweisung) throws WebSiteException, ApplicationException {
        // nichts zu machen.
    }

    @Override
    public AktienWebAccountInformation getAccountInformation() throws WebSiteException, ApplicationException {
        return accountInfo;
    }

    @Override
    public List<MahoeKontoauszugPDF> getAccountSheets(final AktienWebAccountInformation accountInfo)
            throws WebSiteException {
        // Uses a typed exception instead of an empty list, so callers can tell "not possible"
        // apart from "no statements".
        throw new WebSiteException(I18N.tr("AbstractWebSite.pdfDownloadNotSupported"),
                WebSiteExceptionTypes.OPERATION_NOT_SUPPORTED);
    }

    @Override
    public List<Umsatz> getBookedTransactions() throws WebSiteException, ApplicationException {
        // A fresh mutable list on each call, so callers may change it without affecting later
        // calls.
        return new ArrayList<Umsatz>();
    }

    @Override
    public List<Umsatz> getPreBookedTransactions() throws WebSiteException, ApplicationException {
        return new ArrayList<Umsatz>();
    }

    @Override
    public WebClient getWebClient() {
        // Returns the base-class webClient field as is.
        return webClient;
    }

    @Override
    public boolean isStillLoggedIn() throws WebSiteException {
        // Always true, because there is no online session that could expire.
        return true;
    }

    @Override
    public void login(final char[] password, final String... loginParams) throws WebSiteException {
        // nichts zu machen.
    }

    @Override
    public void logoff() throws WebSiteException {
        // nichts zu machen.
    }

}
