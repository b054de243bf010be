/*
 * Offline web site for stock depots that the synchronize job obtains through the shared instance,
 * with every online step answered locally. The session always counts as active, transaction lists
 * come back empty, and PDF statements raise an unsupported-operation error.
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
 * Platzhalter-Webseite fuer Aktiendepots; es findet kein Online-Zugriff statt.
 */
public final class AktienWebSite extends AbstractWebSite<AktienWebAccountInformation, AktienBankMessages> {
  /**
   * Shared across all accounts; it is created on the first getInstance call and never reset.
   */
  private static AktienWebSite instance;

  /**
   * Only the account passed on the first call is used for construction; later calls return that
   * same object whatever Konto they pass.
   */
  public static AktienWebSite getInstance(Konto konto) throws WebSiteException {
    if (instance == null) {
      instance = new AktienWebSite(konto);
    }
    return instance;
  }

  private AktienWebSite(Konto konto) throws WebSiteException {
    super(konto);
  }

  /**
   * Ueberweisungen werden nicht unterstuetzt, es passiert nichts.
   *
   * @param aUeberweisung Nicht genutzt
   */
  @Override
  public void createSepaTransfer(AuslandsUeberweisung aUeberweisung) throws WebSiteException, ApplicationException {
    // Nichts
  }

  @Override
  public AktienWebAccountInformation getAccountInformation() throws WebSiteException, ApplicationException {
    // Returns the base class's accountInfo field as it is; nothing in this class fills it.
    return accountInfo;
  }

  /**
   * Nicht implementiert
   * @param accountInfo Nicht genutzt
   */
  @Override
  public List<MahoeKontoauszugPDF> getAccountSheets(AktienWebAccountInformation accountInfo)
      throws WebSiteException {
    throw new WebSiteException(I18N.tr("AbstractWebSite.pdfDownloadNotSupported"), WebSiteExceptionTypes.OPERATION_NOT_SUPPORTED);
  }

  @Override
  public List<Umsatz> getBookedTransactions() throws WebSiteException, ApplicationException {
    // Returns a fresh empty list on each call, so callers find no booked transactions to store.
    return new ArrayList<>();
  }

  @Override
  public List<Umsatz> getPreBookedTransactions() throws WebSiteException, ApplicationException {
    return new ArrayList<>();
  }

  @Override
  public boolean isStillLoggedIn() throws WebSiteException {
    return true;
  }

  @Override
  public void login(char[] password, String... loginParams) throws WebSiteException {
    // Nichs zu tun
  }

  @Override
  public void logoff() throws WebSiteException {
    // Nichs zu tun
  }

  @Override
  protected Calendar getStartdate() {
    // The start date is the moment of the call.
    return Calendar.getInstance();
  }

  @Override
  protected WebClient getWebClient() {
    return webClient;
  }
}
