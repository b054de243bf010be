package de.bravenor.mahoe.gui.controller;

import de.bravenor.mahoe.assistant.CreateInfo;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.AbstractControl;
import de.willuhn.jameica.gui.input.CheckboxInput;
import de.willuhn.jameica.gui.input.IntegerInput;
import de.willuhn.jameica.gui.input.TextInput;
import de.willuhn.jameica.hbci.gui.filter.KontoFilter;
import de.willuhn.jameica.hbci.gui.input.KontoInput;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.server.KontoauszugPdfUtil;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Abstrakte Klasse für Controller für Bank-Konten-Einstellungen.
 * 
 */
public abstract class AbstractSettingsController<I extends CreateInfo> extends AbstractControl implements SettingsController
{
    /**
     * May be null (the stock controller passes null), so every reader here checks for null first.
     */
    protected final transient I ktoInfo;

    /** Eingabefeld für die Auswahl eines Kontos */
    protected transient KontoInput account;

    /** Eingabefeld für die Anzeige des Kontotypen (read only) */
    private transient TextInput ktoType;

    /** BLZ der Bank */
    private final transient String blz;

    /** Informationsfeld für die Anzeige, ob für das ausgewählte Konto Kontoauszüge als PDF-Datei gespeichert werden können */
    private transient CheckboxInput savePDF;

    /** Eingabefeld für "Abrufzeitraum für Kontoauszug als PDF" */
    protected transient IntegerInput statementsMaxDaysBack;

    /** Über diesen Schalter wird die Anzeige des Kontotyps gesetzt. */
    private boolean displayAccountType;

    /** Über diesen Schalter wird festgelegt, ob Kontoauszüge als PDF abgerufen werden können. */
    private boolean displayAccountStatement = true;

    /**
     * Konstruktor.
     * 
     */
    protected AbstractSettingsController(final String blz, final I ktoInfo)
    {
        super(null);
        this.ktoInfo = ktoInfo;
        this.blz = blz;
    }

    @Override
    public KontoInput getKonto()
    {
        // Built once on the first call; later calls return the same input and fire no further
        // simulated event.
        if (this.account == null)
        {
            try
            {
                final KontoFilter ktoFilter = new KontoFilter()
                {
                    @Override
                    public boolean accept(final Konto konto) throws RemoteException
                    {
                        if (!KontoFilter.ONLINE.accept(konto))
                        {
                            return false;
                        }
                        final String blz = konto.getBLZ();
                        // The local variable shadows the field, hence the qualified access to the
                        // controller's BLZ. Only accounts passing KontoFilter.ONLINE with a
                        // non-empty BLZ exactly equal to it are offered.
                        return StringUtils.isNotEmpty(blz) && blz.equals(AbstractSettingsController.this.blz);
                    }
                };

                // The input is assigned before the simulated change event below, so subclass
                // handlers that call getKonto() again get this instance instead of building a
                // second one.
                this.account = new KontoInput(null, ktoFilter);
                this.account.addListener(new Listener()
                {
                    public void handleEvent(final Event event)
                    {
                        AbstractSettingsController.this.handleAccountChanged(event);
                    }
                });

                // wir simulieren einen Change-Event, damit die uebernommenen
                // Daten auch uebertragen werden
                final Event event = new Event();
                event.type = SWT.Selection;
                handleAccountChanged(event);
            }
            catch (final RemoteException e)
            {
                final String msg = I18N.tr("SettingsController.createAccountListFailed");
                Logger.error(msg, e);
                final StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
                Application.getMessagingFactory().sendMessage(msgUser);
            }
        }
        return this.account;
    }

    public TextInput getKontoTyp()
    {
        if (this.ktoType == null)
        {
            this.ktoType = new TextInput("");
            this.ktoType.setEnabled(false); // Kontotyp darf nicht selber geändert werden

            // Account Typ, wenn vorhanden (wenn Nutzer statt Kontoauswahl manuell Daten eingibt ist die Info noch nicht
            // vorhanden)
            if (this.ktoInfo != null && this.ktoInfo.getAccountType() != null)
            {
                this.ktoType.setValue(this.ktoInfo.getAccountType().getName());
            }
        }
        return this.ktoType;
    }

    public CheckboxInput getSavePDF()
    {
        if (this.savePDF == null)
        {
            Logger.debug("savePDF: " + this.supportsStatements());
            // The value reflects the selected account only at creation time; subclasses update it
            // with setValue when the account changes.
            this.savePDF = new CheckboxInput(this.supportsStatements());
            this.savePDF.disable(); // Wert darf nicht selber geändert werden
        }
        return this.savePDF;
    }

    public IntegerInput getStatementMaxDaysBack()
    {
        if (this.statementsMaxDaysBack == null)
        {
            this.statementsMaxDaysBack = new IntegerInput();
            if (this.ktoInfo != null)
            {
                this.statementsMaxDaysBack.setValue(this.ktoInfo.getStatementsMaxDaysBack());
            }
            this.statementsMaxDaysBack.setComment("");
            // Starts disabled with an empty comment; subclasses enable it for accounts that
            // support PDF statements, and validation writes its message into this comment.
            this.statementsMaxDaysBack.setEnabled(false);
        }
        return this.statementsMaxDaysBack;
    }

    /**
     * Defaults to true; controllers without PDF statements switch it off in their constructor.
     */
    public boolean isDisplayAccountStatement()
    {
        return this.displayAccountStatement;
    }

    /**
     * Defaults to false until a subclass sets it.
     */
    public boolean isDisplayAccountType()
    {
        return this.displayAccountType;
    }

    /**
     * Handler, der vom Listener der Kontenauswahl ausgeloest wird.
     * 
     * @param event
     *            Das Event, welches von der Kontenauswahl ausgeloest wird.
     */
    protected abstract void handleAccountChanged(Event event);

    public void setDisplayAccountStatement(final boolean displayAccountStatement)
    {
        this.displayAccountStatement = displayAccountStatement;
    }

    public void setDisplayAccountType(final boolean displayAccountType)
    {
        this.displayAccountType = displayAccountType;
    }

    @Override
    public boolean supportsStatements()
    {
        boolean isSupporting = false;
        // Calling getKonto() here creates the account input if needed, which also fires the
        // simulated change event once. No selected account means no PDF support.
        final KontoInput input = this.getKonto();
        final Konto konto = input != null ? (Konto) input.getValue() : null;
        if (konto != null)
        {
            isSupporting = KontoauszugPdfUtil.supported(konto);
        }
        return isSupporting;
    }
}
