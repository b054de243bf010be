package de.bravenor.mahoe.banks.bsh.assistant;

import de.bravenor.mahoe.assistant.AbstractCreateAccountAssistant;
import de.bravenor.mahoe.assistant.CreateAccountException;
import de.bravenor.mahoe.banks.bsh.SchwaebischHall;
import de.bravenor.mahoe.banks.bsh.json.Account;
import de.bravenor.mahoe.banks.bsh.web.BshWebSite;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.WebSiteException;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.system.OperationCanceledException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Assistent for creating accounts for Schwäbisch Hall.
 * This assistant presents the user a dialog to select the account to create.
 * The account is determined from the JSON returned by the website.
 */
@SuppressWarnings({ "PMD.BeanMembersShouldSerialize", "PMD.DataClass"})
public final class BshCreateAccountAssistent extends AbstractCreateAccountAssistant<BshCreateInfo, BshCreateAccountDialog> {

    @Override
    public BshCreateAccountDialog getDialog() throws CreateAccountException {
        BshCreateKontoStartDialog startDialog = new BshCreateKontoStartDialog();
        String kdNummer;
        try {
            kdNummer = (String) startDialog.open();
        } catch (OperationCanceledException e) {
            // Cancel is rethrown unchanged so callers can tell a user abort from a failure; every
            // other error is wrapped.
            throw e;
        } catch (Exception e) {
            Logger.warn(I18N.tr("BshCreateAccountAssistent.openDialogFailedLog"));
            throw new CreateAccountException(I18N.tr("BshCreateAccountAssistent.openDialogFailed"), e);
        }
        // A null or empty customer number stops the assistant before the website is contacted.
        if (StringUtils.isEmpty(kdNummer)) {
            throw new CreateAccountException(I18N.tr("BshCreateAccountAssistent.kdNumberNotProvided"));
        }
        List<Account> accounts = null;
        try {
            accounts = getAccounts(kdNummer);
        } catch (WebSiteException | ApplicationException e) {
            Logger.error(e.getMessage(), e);
            throw new CreateAccountException(e.getMessage(), e);
        }
        // The dialog preselects the first entry, so this list is expected to hold at least one
        // account.
        return new BshCreateAccountDialog(kdNummer, accounts);
    }

    @Override
    public void setBankSpecificMetaData(BshCreateInfo info, Konto konto) throws RemoteException,
            ApplicationException {
        konto.setMeta("Vertragsnummer (VTN)", info.getVtn());
    }

    @Override
    protected void setBankSpecificAccountParameter(Konto konto, BshCreateInfo info) throws RemoteException {
        konto.setBLZ(SchwaebischHall.BLZ);
        // getIban returns null on any failure, so the account is then stored without an IBAN
        // instead of creation failing.
        konto.setIban(getIban(info));
        konto.setKontonummer(info.getAccount().getCoreId());
        konto.setKundennummer(info.getKdNummer());
        // The sub-account holds contract letter plus contract number, e.g. "A" and "1" give "A1".
        konto.setUnterkonto(info.getLetterNumber());
    }

    /**
     * Logs on Schwäbisch Hall website and reads accounts from there.
     * @param kdNummer customer number
     * @return List of accounts found on website.
     * @throws WebSiteException error from WebSite
     * @throws ApplicationException other error
     */
    private List<Account> getAccounts(String kdNummer) throws WebSiteException, ApplicationException {
        BshWebSite webSite = BshWebSite.getInstance(kdNummer);
        return webSite.getAccounts();
    }

    /**
     * IBAN für Konto auslesen.
     * @param info BSK CreateInfo
     * @return IBAN oder null
     */
    private String getIban(BshCreateInfo info) {
        String iban = null;
        try {
            BshWebSite webSite = BshWebSite.getInstance(info.getKdNummer());
            // Core id followed by letter and number, e.g. "1234567" and "A1" give "1234567A1".
            String bsnKurz = info.getCoreId() + info.getLetterNumber();
            iban = webSite.getIban(bsnKurz, info.getBlzDz());
            if (iban != null) {
                // Removes the grouping spaces, e.g. "DE12 3456" becomes "DE123456".
                iban = iban.replaceAll(" ", "");
            }
        } catch (WebSiteException | ApplicationException e) {
            Logger.error(e.getMessage(), e);
        }
        return iban;
    }


}
