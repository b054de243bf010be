/*
 * Settings for accounts of one fixed bank code: the account picker offers only online accounts
 * with BLZ 50220500. Each selection loads two values from the account's metadata, the PDF
 * statement download range and the 'stay logged in' flag, into a TargoBankCreateInfo and shows
 * them. Saving reads both inputs back into that object, rejects a negative range and writes both
 * values as metadata on the selected account. The range field is enabled only when
 * KontoauszugPdfUtil supports the account; otherwise it shows 0 and is disabled.
 */
package de.bravenor.mahoe.gui.controller;

import de.bravenor.mahoe.banks.targobank.assistant.TargoBankCreateInfo;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.jameica.gui.input.CheckboxInput;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * Controller für Einstellungen für ein BOS-Konto.
 * 
 */
public class BosSettingsController extends AbstractSettingsController<TargoBankCreateInfo>
{
    /** Eingabefeld für "Angemeldet bleiben" */
    private CheckboxInput stayLoggedIn;

    /**
     * Konstruktor.
     * 
     */
    public BosSettingsController()
    {
        // The info object starts with empty strings and no account type, so getKontoTyp shows an
        // empty field.
        super("50220500", new TargoBankCreateInfo());
        this.ktoInfo.setComment("");
        this.ktoInfo.setDescription("");
        this.ktoInfo.setAccountType(null);
        this.ktoInfo.setLogin("");
        this.ktoInfo.setOwner("");
    }

    public CheckboxInput getStayLoggedIn()
    {
        if (this.stayLoggedIn == null)
        {
            Logger.debug("stayLoggedIn: " + this.ktoInfo.isStayLoggedIn());
            // The checkbox is built once from the current info value; later values are pushed into
            // it by handleAccountChanged.
            this.stayLoggedIn = new CheckboxInput(this.ktoInfo.isStayLoggedIn());
        }
        return this.stayLoggedIn;
    }

    /**
     * Konfigurationswerte speichern. Speichert Metadaten des Kontos.
     */
    @Override
    public void speichern()
    {
        // Anzahl der Tage für den Abruf des Kontoauszug als PDF
        if (this.statementsMaxDaysBack.getValue() == null)
        {
            // An empty range field becomes -1, which validateData rejects, so nothing is saved.
            this.ktoInfo.setStatementsMaxDaysBack(-1);
        }
        else
        {
            this.ktoInfo.setStatementsMaxDaysBack((Integer) this.statementsMaxDaysBack.getValue());
        }

        this.ktoInfo.setStayLoggedIn((Boolean) this.getStayLoggedIn().getValue());

        final Boolean testsOK = this.validateData();
        if (testsOK)
        {
            final Konto konto = (Konto) this.getKonto().getValue();
            // Without a selected account only an error is shown; the values stay in ktoInfo but
            // are not written.
            if (konto == null)
            {
                final String msg = I18N.tr("SettingsController.saveSettingsFailedMsg");
                Application.getMessagingFactory().sendMessage(new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR));
                return;
            }

            try
            {
                // Einstellungen als Meta-Daten am Konto speichern
                konto.setMeta("Abrufzeitraum Kontoauszuege", Integer.toString(this.ktoInfo.getStatementsMaxDaysBack()));
                // The days are stored as a decimal string and the flag as the yes/no text from
                // Utils, which handleAccountChanged reads back after upper-casing it.
                konto.setMeta("Angemeldet bleiben", Utils.getYesNoStringFromBoolean(this.ktoInfo.isStayLoggedIn()));

                final String msg = I18N.tr("SettingsController.settingsSaved");
                Logger.info(msg);
                final StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_INFO);
                Application.getMessagingFactory().sendMessage(msgUser);
            }
            catch (final RemoteException e)
            {
                Logger.error(I18N.tr("SettingsController.saveSettingsFailedLog"), e);
                final String msg = I18N.tr("SettingsController.saveSettingsFailedMsg");
                final StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
                Application.getMessagingFactory().sendMessage(msgUser);
            }
        }
    }

    /**
     * Handler, der vom Listener der Kontenauswahl ausgeloest wird.
     * 
     * @param event
     *            Das Event, welches von der Kontenauswahl ausgeloest wird.
     */
    @Override
    protected void handleAccountChanged(final Event event)
    {
        // Only selection events reload the values. The simulated event from getKonto has this
        // type, so the inputs are filled when the picker is first created; this.account is already
        // assigned at that point.
        if (event.type != SWT.Selection)
        {
            return;
        }
        final Konto konto = (Konto) this.account.getValue();

        this.ktoInfo.setComment("");
        this.ktoInfo.setDescription("");
        this.ktoInfo.setLogin("");
        this.ktoInfo.setOwner("");
        // If no account is selected, the range and the stay-logged-in flag keep their previous
        // values.
        if (konto != null)
        {
            try
            {
                // Meta-Informationen lesen
                final int statmMaxDaysBack = Integer.parseInt(konto.getMeta("Abrufzeitraum Kontoauszuege", "90"));
                // Missing metadata defaults to 90 days and 'NEIN'.
                this.ktoInfo.setStatementsMaxDaysBack(statmMaxDaysBack);

                this.ktoInfo.setStayLoggedIn(Utils.getBooleanFromYesNoString(konto.getMeta("Angemeldet bleiben", "NEIN").toUpperCase(Locale.GERMAN)));
            }
            catch (final RemoteException e)
            {
                final String msg = I18N.tr("SettingsController.readAccountSettingsFailed");
                Logger.error(msg, e);
                final StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
                Application.getMessagingFactory().sendMessage(msgUser);
            }
        }

        // Werte auf der GUI aktualisieren
        this.getStayLoggedIn().setValue(this.ktoInfo.isStayLoggedIn());

        // Zeige, ob der Kontotyp unterstuetzt wird
        this.getSavePDF().setValue(this.supportsStatements());

        if (this.supportsStatements()) // Wenn das Konto unterstuetzt wird, Zeitraum anzeigen, sonst nicht!
        {
            // Aktualisiere ausgewählten Abrufzeitraum GUI
            this.getStatementMaxDaysBack().setValue(this.ktoInfo.getStatementsMaxDaysBack());

            // Eingabefeld für den Abrufzeitraum freigeben
            this.getStatementMaxDaysBack().enable();
        }
        else
        {
            // Unsupported accounts show 0, which passes validateData, so saving stores 0 days for
            // them.
            this.getStatementMaxDaysBack().setValue(0);
            // Eingabefelder deaktivieren -> wir koennen keine PDFs herunter laden!
            this.getStatementMaxDaysBack().disable();
        }
    }

    /**
     * Führt eine Überprüfung der Eingabefelder durch.
     * 
     * @return <code>true</code>, wenn alle Eingaben gemacht und diese gültig sind, <code>false</code>, sobald Eingaben fehlen
     *         oder ungültig sind.
     */
    private boolean validateData()
    {
        boolean testsOK = true;

        // Only a negative range fails the check; 0 is accepted.
        if (this.ktoInfo.getStatementsMaxDaysBack() < 0)
        {
            final String msg = I18N.tr("SettingsController.downloadRangeNotGivenMsg");
            final StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
            Application.getMessagingFactory().sendMessage(msgUser);
            this.statementsMaxDaysBack.setComment(I18N.tr("SettingsController.downloadRangeNotGivenComment"));

            // Eingabe nicht korrekt
            testsOK = false;
        }
        return testsOK;
    }
}
