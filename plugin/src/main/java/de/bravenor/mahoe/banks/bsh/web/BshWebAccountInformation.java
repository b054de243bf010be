/*
 * Holds the account data read from the bank's web portal (contract letter, contract number, type,
 * BSN and VTN) plus a diagnostic flag. It writes part of this data back to the local Konto when
 * saveBankSpecificInfo runs. BshWebSite fills the setters: the VTN comes from the Konto meta field
 * or a lookup, and the rest comes from the portal's account record. Saving stores the VTN only if
 * no meta value exists yet, then rebuilds the sub-account string from letter, number and type.
 */
package de.bravenor.mahoe.banks.bsh.web;

import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.web.AbstractWebAccountInformation;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;
import de.willuhn.util.ProgressMonitor;

import java.rmi.RemoteException;

import org.apache.commons.lang.StringUtils;

public class BshWebAccountInformation extends AbstractWebAccountInformation {
    private String bsn;
    private String contractLetter;
    private String contractNumber;
    private boolean showPassword;
    /**
     * Account type from the portal; it is appended after '%' in the sub-account string, the same
     * way BshWebSite.checkVTN builds its match key.
     */
    private String type;
    /**
     * Contract key used by every portal detail request; it stays null or empty until set from
     * Konto meta data or found by BshWebSite.checkVTN.
     */
    private String vtn;


    public String getBsn() {
        return bsn;
    }


    public String getContractLetter() {
        return contractLetter;
    }


    public String getContractNumber() {
        return contractNumber;
    }


    public String getType() {
        return type;
    }


    public String getVtn() {
        return vtn;
    }


    /**
     * Liefert true, wenn das Passwort im DebugDialog angezeigt werden soll. Nur
     * für Diagnosezwecke und nur wenn in MAHOE die Meta Info "Passwort
     * anzeigen" auf Ja gesetzt wurde. Standard false
     * 
     * @return the showPassword
     */
    public boolean isShowPassword() {
        return showPassword;
    }


    public void setBsn(final String bsn) {
        this.bsn = bsn;
    }


    public void setContractLetter(final String contractLetter) {
        this.contractLetter = contractLetter;
    }


    public void setContractNumber(final String contractNumber) {
        this.contractNumber = contractNumber;
    }


    /**
     * Passwort im DebugDialog anzeigen bei true. Nur für Diagnosezwecke und
     * setzten von showPassword in MAHOE!
     * 
     * @param showPassword
     *            the showPassword to set
     */
    public void setShowPassword(final boolean showPassword) {
        this.showPassword = showPassword;
    }


    public void setType(final String type) {
        this.type = type;
    }


    public void setVtn(final String vtn) {
        this.vtn = vtn;
    }


    @Override
    protected void saveBankSpecificInfo(final ProgressMonitor monitor) throws ApplicationException {
        // A null VTN skips this step, and an existing non-empty meta value is never overwritten,
        // so a value already stored on the Konto wins.
        if (vtn != null) {
            monitor.setStatusText(I18N.tr("BshWebAccountInformation.saveVtn"));
            try {
                // VTN als Metatextfeld setzen
                String ktoVTN = konto.getMeta("Vertragsnummer (VTN)", null);
                if (StringUtils.isEmpty(ktoVTN)) {
                    konto.setMeta("Vertragsnummer (VTN)", vtn);
                }
            } catch (RemoteException e) {
                Logger.error(I18N.tr("BshWebAccountInformation.saveVtnFailed"), e);
                throw new ApplicationException(I18N.tr("BshWebAccountInformation.saveVtnFailed"), e);
            }
        }
        final StringBuilder unterKto = new StringBuilder();
        // Sub-account is letter + number + '%' + type, e.g. letter "A", number "123", type "S"
        // give "A123%S"; a null part appends the text "null".
        unterKto.append(getContractLetter()).append(getContractNumber()).append('%').append(getType());
        try {
            // The comparison uses the full string before truncation, while the stored value is cut
            // to at most 30 characters.
            if (!unterKto.toString().equals(konto.getUnterkonto())) {
                // setLength with a smaller length drops the tail, so a 35-character value loses
                // its last 5 characters.
                unterKto.setLength(Math.min(unterKto.length(), 30));
                konto.setUnterkonto(unterKto.toString());
            }
        } catch (RemoteException e) {
            Logger.error(I18N.tr("BshWebAccountInformation.saveSubAccountFailed"), e);
            throw new ApplicationException(I18N.tr("BshWebAccountInformation.saveSubAccountFailed"), e);
        }
    }
}
