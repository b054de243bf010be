/*
 * Manages a stock portfolio kept as bookings (Umsatz) of an online account, where each stock is
 * one zero-amount booking whose counterparty name, type, purpose text, comment and metadata hold
 * the stock's name, amount, exchange, ISIN, WKN and ids. The search part delivers a chosen
 * ArdStockInfoBean, after which the exchange part lists its exchanges and reports the user's pick,
 * and only then can the add button create a new booking. Choosing a table row reloads that stock
 * through BoerseArdApi and enables the update button, which rewrites the matching booking. The
 * fields bean and selectedExchange carry this state between the callbacks, and after every add or
 * update the table is rebuilt from the account's bookings.
 */
package de.bravenor.mahoe.gui.controller;

import de.bravenor.jameica.finanzen.FinanceException;
import de.bravenor.jameica.finanzen.boerseard.ArdStockInfoBean;
import de.bravenor.jameica.finanzen.boerseard.BoerseArdApi;
import de.bravenor.mahoe.banks.aktien.assistant.AktienCreateInfo;
import de.bravenor.mahoe.banks.aktien.gui.menu.AktienTabelleContextMenuListener;
import de.bravenor.mahoe.banks.aktien.gui.parts.AbstractStockSearchPart;
import de.bravenor.mahoe.banks.aktien.gui.parts.AktienListEntry;
import de.bravenor.mahoe.banks.aktien.gui.parts.AktienSettingsAktienTabellePart;
import de.bravenor.mahoe.banks.aktien.gui.parts.BoerseArdSearchPart;
import de.bravenor.mahoe.banks.aktien.gui.parts.BoerseArdSelectExchangePart;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.jameica.gui.Action;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.gui.input.DecimalInput;
import de.willuhn.jameica.gui.parts.Button;
import de.willuhn.jameica.hbci.Settings;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.widgets.Event;

/**
 * Controller für Aktien-Einstellungen. Dieser Controller führt eine Verbindung zwischen GUI-Elementen, den benötigten
 * AktienListValues und dem Input-Objekt AktienCreateInfo durch.
 * 
 */
public class AktienSettingsController extends AbstractSettingsController<AktienCreateInfo> implements AbstractStockSearchPart.SearchResultSelectListener<ArdStockInfoBean>, BoerseArdSelectExchangePart.ExchangeSelectListener,
        AktienTabelleContextMenuListener
{
    protected static final String SPACE_3 = "   ";
    protected static final String SPACE_30 = "                              ";
    protected static final String SPACE_20 = "                    ";
    protected static final String SPACE_10 = "          ";
    /**
     * Grouping with at least two and at most six decimals: for example 1234.5 is formatted as
     * 1,234.50 in an English locale, and 0.1234567 as 0.123457.
     */
    public static final String FORMAT_ANZAHL = "###,###,##0.00####";

    private transient Button update;
    private transient Button addStock;
    /**
     * Stock currently being added or updated; it is set by a search hit or by selecting a table
     * row, and it is read by the add and update handlers.
     */
    private transient ArdStockInfoBean bean;
    private transient BoerseArdSelectExchangePart exchangesPart;
    private transient DecimalInput stockAmount;
    private transient BoerseArdSearchPart searchPart;
    /**
     * Chosen exchange as a pair of display name and exchange id: the key goes into the comment
     * text and the 'stockExchnage' metadata, and the value goes into the 'stockId' metadata. It is
     * null until the exchange part reports a pick, and it is reset by every new search hit.
     */
    private transient Pair<String, String> selectedExchange;
    /**
     * Created lazily; until it exists, loadStocksfromAccount builds its row list and then discards
     * it.
     */
    private transient AktienSettingsAktienTabellePart aktienTable;

    /**
     * Konstruktor
     */
    public AktienSettingsController()
    {
        // AbstractSettingsController benötigt eine BLZ. Aktienkonten sind jedoch nicht BLZ-spezifisch.
        // Deswegen wird eine BLZ simuliert.
        super("99999999", null);

        // Aktien haben keine Kontoauszuege als PDF
        this.setDisplayAccountStatement(false);

        // Populiere Aktien-Tabelle
        this.loadStocksfromAccount();
    }

    @Override
    public void exchangeSelected(final Pair<String, String> exchange)
    {
        Logger.debug("Börsenplatz ausgewählt: " + exchange.getKey() + ", ID: " + exchange.getValue());
        // Storing the pair is what allows adding; the add button stays disabled while this field
        // is null.
        this.selectedExchange = exchange;

        // Wenn ein gültiger Börsenplatz ausgewählt wurde, kann die Aktie erst hinzugefuegt werden
        this.updateAddButton();
    }

    /**
     * The button is built once, but its enabled state is recomputed on each call, so a freshly
     * built page shows it disabled until exchangeSelected has run.
     */
    public Button getAddStock()
    {
        if (this.addStock == null)
        {
            this.addStock = new Button(I18N.tr("AktienSettingsController.add"), new Action()
            {
                public void handleAction(final Object context) throws ApplicationException
                {
                    AktienSettingsController.this.handleAddStock();
                }
            });
        }

        // With every display of Add button, the methods checks if the button shall be enabled or disabled
        this.updateAddButton();

        return this.addStock;
    }

    /**
     * The table starts empty and is filled right after creation, because loadStocksfromAccount
     * skips the table while this field is still null, as it is during the constructor.
     */
    public AktienSettingsAktienTabellePart getAktienTable()
    {
        if (this.aktienTable == null)
        {
            // Leere Aktienliste initialisieren
            final List<AktienListEntry> list = new ArrayList<AktienListEntry>();

            // Aktien in Tabelle einfuegen
            this.aktienTable = new AktienSettingsAktienTabellePart(list, null, this);

            // Tabelle mit Daten aus dem Konto fuellen
            this.loadStocksfromAccount();
        }

        return this.aktienTable;
    }

    /**
     * This controller is passed as the listener, so hits chosen in the search part arrive in
     * searchResultSelected.
     */
    public BoerseArdSearchPart getSearchPart()
    {
        if (this.searchPart == null)
        {
            // BoerseArd wurde ausgewählt, also ArdSearchPart in die GUI einbinden
            this.searchPart = new BoerseArdSearchPart(this, 10);
        }
        return this.searchPart;
    }

    /**
     * This controller is passed as the ExchangeSelectListener, so the user's pick arrives in
     * exchangeSelected.
     */
    public BoerseArdSelectExchangePart getSelectExchangePart()
    {
        if (this.exchangesPart == null)
        {
            // BoerseArd wurde ausgewählt, also SelectExchangePart in die GUI einbinden
            this.exchangesPart = new BoerseArdSelectExchangePart(this);
        }
        return this.exchangesPart;
    }

    public DecimalInput getStockAmountInput() throws RemoteException
    {
        if (this.stockAmount == null)
        {
            // If the field is left empty its value can be null; DecimalFormat.format then throws
            // IllegalArgumentException, which the add and update handlers turn into a request for
            // a count.
            this.stockAmount = new DecimalInput(new DecimalFormat(FORMAT_ANZAHL));
            this.stockAmount.setMandatory(true);
        }
        return this.stockAmount;
    }

    public Button getUpdateStock()
    {
        if (this.update == null)
        {
            this.update = new Button(I18N.tr("_update"), new Action()
            {
                public void handleAction(final Object context) throws ApplicationException
                {
                    AktienSettingsController.this.handleUpdateStock();
                }
            });
        }
        // The button is disabled on every call, so it becomes usable only after
        // notifyStockToUpdateSelected has loaded a stock successfully.
        this.update.setEnabled(false);
        return this.update;
    }

    @Override
    public void notifyStockToUpdateSelected(final AktienListEntry stock)
    {
        Logger.debug("Update stock ID: " + stock.getStockId());

        // Reset search fields
        if (this.searchPart != null)
        {
            // All inputs are cleared first, so that if loading fails below, no values of a
            // previously chosen stock remain on screen and the update button stays disabled. Only
            // parts that already exist are touched, hence the null checks.
            this.searchPart.setSearchText("", false);
        }
        if (this.exchangesPart != null)
        {
            this.exchangesPart.removeAll();
        }
        if (this.stockAmount != null)
        {
            this.stockAmount.setValue(0.0);
        }
        if (this.update != null)
        {
            this.update.setEnabled(false);
        }

        // The bean is rebuilt from the data stored in the table entry, then replaced by the result
        // of getActualValue, which supplies the exchange list that is filled below.
        this.bean = new ArdStockInfoBean(stock.getStockId());
        this.bean.setIsin(stock.getIsin());
        this.bean.setWkn(stock.getWkn());
        this.bean.setName(stock.getName());
        this.bean.setMainPageUrlName(stock.getMainUrl());

        try
        {
            // Versuche AktienInfo zu laden
            this.bean = (ArdStockInfoBean) BoerseArdApi.getInstance().getActualValue(this.bean);

            if (this.searchPart != null)
            {
                // Setze Suchtext auf den Namen der Aktie
                this.searchPart.setSearchText(this.bean.getName(), false);
            }

            if (this.exchangesPart != null)
            {
                // Befuellen der Boersenplaetze der Aktie
                this.exchangesPart.fillList(this.bean);

                // Auswaehlen, der aktuellen Boerse fuer die Aktie
                this.exchangesPart.selectExchange(stock.getExchange());
            }

            if (this.stockAmount != null)
            {
                // Anzahl setzen
                final Double amount = Utils.convertStringToDouble(stock.getAmount());
                // The amount string is the text that loadStocksfromAccount took from after the '='
                // in the booking's purpose text.
                this.stockAmount.setValue(amount);
            }

            if (this.update != null)
            {
                // Aktualisieren-Button freigeben
                this.update.setEnabled(true);
            }
        }
        catch (final FinanceException e)
        {
            // Only the status bar reports the failure; the cleared inputs and the disabled update
            // button are left as they are.
            GUI.getStatusBar().setErrorText(I18N.tr("AktienSettingsController.errorLoadStockIdValues", stock.getStockId()));
        }
    }

    @Override
    public void searchResultSelected(final ArdStockInfoBean stockInfo)
    {
        // A new hit invalidates any earlier exchange choice: the exchange list is refilled for
        // this bean, selectedExchange is cleared, and the add button stays disabled until a new
        // exchange is picked.
        this.bean = stockInfo;

        // Aktualisiere Boersenplatz-Liste
        this.updateExchangeList();

        // Setze Ergebnis zurueck
        this.selectedExchange = null;
        this.updateAddButton();
    }

    @Override
    public void speichern()
    {
        // NOOP, da ein abschliessendes Speichern der Aktien nicht notwendig ist
    }

    /**
     * Runs for every event from the account input without filtering by type, including the
     * simulated event that getKonto sends when the input is first built.
     */
    @Override
    protected void handleAccountChanged(final Event event)
    {
        // Lade neue Aktien aus diesem Konto
        this.loadStocksfromAccount();
    }

    /**
     * Does nothing until a stock has been chosen. The booking to rewrite is the first booking of
     * the account whose 'stockId' metadata equals the bean's exchange id.
     */
    protected void handleUpdateStock() throws ApplicationException
    {
        if (this.bean == null)
        {
            return;
        }

        final Konto kto = (Konto) this.getKonto().getValue();

        try
        {
            // Suche Umsatz fuer Aktie
            final DBIterator<Umsatz> umsaetze = kto.getUmsaetze();
            Umsatz umsatz = null;
            while (umsaetze.hasNext())
            {
                final Umsatz candidate = umsaetze.next();
                if (this.bean.getStockExchangeId().equals(candidate.getMeta("stockId", ""))) //$NON-NLS-1$ //$NON-NLS-2$
                {
                    // Umsatz gefunden!
                    umsatz = candidate;
                    break;
                }
            }

            // No matching booking means nothing is changed; the message goes to the log and to the
            // status bar.
            if (umsatz == null)
            {
                final String msg = I18N.tr("AktienSettingsController.stockToUpdateNotFound");
                Logger.info(msg);
                GUI.getStatusBar().setErrorText(msg);
                return;
            }

            // Metainformationen speichern
            umsatz.setGegenkontoName(this.bean.getName());
            umsatz.setArt(this.bean.getType());
            final DecimalFormat amountFormat = new DecimalFormat(FORMAT_ANZAHL);
            // The purpose text is the translated amount label followed by the formatted amount;
            // loadStocksfromAccount reads the amount back by splitting this text on '='.
            umsatz.setZweck(I18N.tr("AktienSettingsController.amount") + amountFormat.format(this.getStockAmountInput().getValue()));
            umsatz.setKommentar(I18N.tr("AktienSettingsController.exchange") + this.selectedExchange.getKey());
            // The metadata is written only after store() has persisted the booking.
            umsatz.store();

            // ID des Boersenplatzes speichern
            umsatz.setMeta("stockId", this.selectedExchange.getValue());

            // Boersenplatz speichern
            umsatz.setMeta("stockExchnage", this.selectedExchange.getKey());
            umsatz.setMeta("stockMainUrl", this.bean.getMainPageUrlName());
            umsatz.setMeta("stockIsin", this.bean.getIsin());
            umsatz.setMeta("stockWkn", this.bean.getWkn());

            final StatusBarMessage msg = new StatusBarMessage(I18N.tr("AktienSettingsController.stockUpdated"), StatusBarMessage.TYPE_SUCCESS);
            Logger.info(msg.getText());
            Application.getMessagingFactory().sendMessage(msg);

            // Populiere Aktien-Tabelle neu
            this.loadStocksfromAccount();
        }
        catch (final IllegalArgumentException e)
        {
            // Reached when the amount field is empty; the user is asked for a count and the
            // booking is not stored.
            try
            {
                Application.getCallback().notifyUser("\n" + I18N.tr("AktienSettingsController.provideCount"));
            }
            catch (final Exception e2)
            {
                Logger.error(I18N.tr("AktienSettingsController.unableToInformUser"), e2);
            }
            return;
        }
        catch (final RemoteException e)
        {
            // Database errors are passed on wrapped in an ApplicationException.
            throw new ApplicationException(e);
        }
    }

    /**
     * The add button is enabled only once selectedExchange is set, and this method reads that
     * field.
     */
    private void handleAddStock() throws ApplicationException
    {
        final Konto kto = (Konto) this.getKonto().getValue();
        if (kto == null)
        {
            try
            {
                Application.getCallback().notifyUser("\n" + I18N.tr("AktienSettingsController.chooseAccountFirst")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (final Exception e)
            {
                Logger.error(I18N.tr("AktienSettingsController.unableToInformUser"), e); //$NON-NLS-1$
            }
            return;
        }
        // For the exchange ids 'undefined' and 'singlestock' the bean is used as the search
        // delivered it; for any other id the bean is first switched to the chosen exchange and
        // refreshed.
        if (!("undefined".equals(this.selectedExchange.getValue()) || "singlestock".equals(this.selectedExchange.getValue()))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        {
            this.updateStockBean();
        }

        try
        {
            final HBCIDBService dbService = Settings.getDBService();
            // Each call creates a new booking, so adding the same stock twice gives two table
            // entries.
            final Umsatz umsatz = (Umsatz) dbService.createObject(Umsatz.class, null);

            // Metainformationen speichern
            umsatz.setKonto(kto);
            umsatz.setGegenkontoName(this.bean.getName());
            umsatz.setArt(this.bean.getType());
            final DecimalFormat amountFormat = new DecimalFormat(FORMAT_ANZAHL);
            umsatz.setZweck(I18N.tr("AktienSettingsController.amount") + amountFormat.format(this.getStockAmountInput().getValue()));
            umsatz.setKommentar(I18N.tr("AktienSettingsController.exchange") + this.selectedExchange.getKey());
            // The date and value date are set to now, and the amount and balance to zero, so the
            // booking carries only the stock data.
            umsatz.setDatum(new Date());
            umsatz.setValuta(new Date());
            umsatz.setBetrag(0.0d);
            umsatz.setSaldo(0.0d);
            umsatz.store();

            // ID des Boersenplatzes speichern
            umsatz.setMeta("stockId", this.selectedExchange.getValue());

            // Boersenplatz speichern
            umsatz.setMeta("stockExchnage", this.selectedExchange.getKey());
            umsatz.setMeta("stockMainUrl", this.bean.getMainPageUrlName()); //$NON-NLS-1$
            umsatz.setMeta("stockIsin", this.bean.getIsin()); //$NON-NLS-1$
            umsatz.setMeta("stockWkn", this.bean.getWkn()); //$NON-NLS-1$

            final StatusBarMessage msg = new StatusBarMessage(I18N.tr("AktienSettingsController.stockAddedMsg"), StatusBarMessage.TYPE_SUCCESS);
            Logger.info(msg.getText());
            Application.getMessagingFactory().sendMessage(msg);

            // Populiere Aktien-Tabelle neu
            this.loadStocksfromAccount();
        }
        catch (final IllegalArgumentException e)
        {
            try
            {
                Application.getCallback().notifyUser("\n" + I18N.tr("AktienSettingsController.provideCount"));
            }
            catch (final Exception e2)
            {
                Logger.error(I18N.tr("AktienSettingsController.unableToInformUser"), e2);
            }
            return;
        }
        catch (final RemoteException e)
        {
            throw new ApplicationException(e);
        }
    }

    /**
     * Lade alle existierenden Aktien Metainformationen aus dem Konto und fuelle die Tabelle in der GUI
     */
    private void loadStocksfromAccount()
    {
        // Every booking of the account becomes a table row; no booking is filtered out.
        final ArrayList<AktienListEntry> aktienList = new ArrayList<AktienListEntry>();

        final Konto kto = (Konto) this.getKonto().getValue();
        try
        {
            if (kto != null)
            {
                // Alle Aktien in dem Konto
                final DBIterator<Umsatz> aktien = kto.getUmsaetze();

                while (aktien.hasNext())
                {
                    final Umsatz stock = aktien.next();
                    String amount = "0.0"; //$NON-NLS-1$

                    // Werte aus dem Verwendungszweck (Buchungstext) holen
                    final String[] zweck = stock.getZweck().split("="); //$NON-NLS-1$

                    // Anzahl
                    if (zweck.length == 2 && StringUtils.isNotEmpty(zweck[1]))
                    {
                        // Example: a purpose text of 'X=12,5' splits into two parts and gives
                        // '12,5'. The texts 'X', 'X=' (the trailing empty part is dropped) and
                        // 'X=1=2' all keep the default '0.0'.
                        amount = zweck[1];
                    }

                    final String name = stock.getGegenkontoName();

                    // Missing metadata is read as empty strings.
                    final String exchange = stock.getMeta("stockExchnage", "");
                    final String stockId = stock.getMeta("stockId", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    final String isin = stock.getMeta("stockIsin", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    final String wkn = stock.getMeta("stockWkn", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    final String mainUrl = stock.getMeta("stockMainUrl", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    aktienList.add(new AktienListEntry(name, exchange, amount, stockId, isin, wkn, mainUrl));
                }
            }

            // Fuelle die GUI Tabelle
            if (this.aktienTable != null)
            {
                // The table is cleared and refilled, so after an add or update it mirrors the
                // account's current bookings.
                this.aktienTable.removeAll();
                for (final AktienListEntry aktienListEntry : aktienList)
                {
                    this.aktienTable.addItem(aktienListEntry);
                }
            }
        }
        catch (final RemoteException e)
        {
            // The bookings are read before the table is cleared, so a read error leaves the
            // previous rows in place.
            Logger.error(I18N.tr("AktienSettingsController.errorGettingExistingStocks") + e.getLocalizedMessage(), e);
        }
    }

    private void updateAddButton()
    {
        if (this.addStock != null)
        {
            this.addStock.setEnabled((this.selectedExchange != null));
        }
    }

    /**
     * Refreshes value in exchange List.
     */
    private void updateExchangeList()
    {
        // The exchange list is filled from this.bean after getActualValue has been called on it. A
        // FinanceException is only logged, and the exchange list is left unchanged.
        try
        {
            BoerseArdApi.getInstance().getActualValue(this.bean);
            if (this.exchangesPart != null)
            {
                this.exchangesPart.fillList(this.bean);
            }
        }
        catch (final FinanceException e)
        {
            /*
             * Fehler beim Holen der aktuellen Werte
             */
            Logger.error(I18N.tr("AktienSettingsController.errorGettingStockExchanges") + e.getLocalizedMessage(), e);
        }
    }

    private void updateStockBean()
    {
        // The bean's exchange id is set to the chosen one before current values are requested. On
        // failure only a log entry is written, and adding continues with the bean's earlier data.
        this.bean.setStockExchangeId(this.selectedExchange.getValue());
        try
        {
            BoerseArdApi.getInstance().getActualValue(this.bean);
        }
        catch (final FinanceException e)
        {
            Logger.error(I18N.tr("AktienSettingsController.errorUpdatingStockInformation"));
        }
    }
}
