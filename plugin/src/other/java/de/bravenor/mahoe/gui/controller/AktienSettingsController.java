/*
 * Manages a stock portfolio account in which each stock is kept as a zero-amount transaction of
 * the selected account. Its name, type, amount text and exchange go into the transaction fields,
 * and its IDs go into the metadata keys stockId and stockExchnage. A search result arrives through
 * searchResultSelected, which fetches that stock's exchanges, and exchangeSelected then enables
 * the add button. Picking a table row calls notifyStockToUpdateSelected, which refills the search
 * text, exchanges and amount and enables the update button. Each successful add or update and each
 * account change reloads the table from the account's transactions.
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
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.widgets.Event;

public class AktienSettingsController extends AbstractSettingsController<AktienCreateInfo>
        implements
		AbstractStockSearchPart.SearchResultSelectListener<ArdStockInfoBean>,
		BoerseArdSelectExchangePart.ExchangeSelectListener,
		AktienTabelleContextMenuListener
{
	// Konstanten
	protected static final String	SPACE_10	= "          ";
	protected static final String	SPACE_20	= "                    ";
	protected static final String	SPACE_30	= "                              ";
	protected static final String	SPACE_3		= "   ";

	/**
	 * Share counts get grouping separators and two to six decimal places. With a German default
	 * locale, 1234.5 formats as 1.234,50 and 0.1234567 as 0,123457.
	 */
	public static final String	FORMAT_ANZAHL	= "###,###,##0.00####";

	private transient Button						update;
	private transient Button						addStock;
	private transient ArdStockInfoBean				bean;
	private transient BoerseArdSelectExchangePart	exchangesPart;
	private transient DecimalInput					stockAmount;
	private transient BoerseArdSearchPart			searchPart;
	/**
	 * The key is the exchange name and the value its ID. It is null until a choice is made and is
	 * reset by each new search result, which keeps the add button disabled.
	 */
	private transient Pair<String, String>			selectedExchange;
	private transient AktienSettingsAktienTabellePart aktienTable;

	public AktienSettingsController()
	{
		// Only online accounts with this bank code are offered. With no create info, the account
		// type and days-back fields stay empty.
		super("99999999", null);
		
		// Turn off the account statement download PDF fields
		setDisplayAccountStatement(false);
		// The first getKonto call builds the account list and itself fires handleAccountChanged,
		// which runs this same load once more. Until getAktienTable exists, the loaded entries
		// fill no table.
		loadStocksfromAccount();
	}

	@Override
	public void exchangeSelected(Pair<String, String> exchange)
	{
		Logger.debug("B\u00f6rsenplatz ausgew\u00e4hlt: " + exchange.getKey() + ", ID: " + exchange.getValue());

		// Speichere getroffene Auswahl zwischen
		selectedExchange = exchange;

		updateAddButton();
	}

	public Button getAddStock()
	{
		if (this.addStock == null)
		{
			this.addStock = new Button(I18N.tr("AktienSettingsController.add"), new Action()
			{

				@Override
				public void handleAction(Object context) throws ApplicationException
				{
					handleAddStock();
				}
			});
		}

		// This runs on every call, not only on creation, so the returned button always reflects
		// whether an exchange is selected.
		updateAddButton();
		return this.addStock;
	}
	
	public AktienSettingsAktienTabellePart getAktienTable()
	{
		if (this.aktienTable == null)
		{
			final List<AktienListEntry> list = new ArrayList<AktienListEntry>();
			// The table starts empty and receives this controller, which implements the context
			// menu listener. The load below then fills it from the current account.
			this.aktienTable = new AktienSettingsAktienTabellePart(list, null, this);

			loadStocksfromAccount();
		}
		return this.aktienTable;
	}

	public BoerseArdSearchPart getSearchPart()
	{
		if (this.searchPart == null)
			this.searchPart = new BoerseArdSearchPart(this, 10);

		return this.searchPart;
	}

	public BoerseArdSelectExchangePart getSelectExchangePart()
	{
		if (this.exchangesPart == null)
		{
			this.exchangesPart = new BoerseArdSelectExchangePart(this);
		}

		return this.exchangesPart;
	}

	public DecimalInput getStockAmountInput() throws RemoteException
	{
		if (this.stockAmount == null)
		{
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

				@Override
				public void handleAction(Object context) throws ApplicationException
				{
					handleUpdateStock();
				}
			});
		}

		// The button is disabled on every call. Only a table selection whose data could be fetched
		// enables it.
		this.update.setEnabled(false);
		return this.update;
	}

	@Override
	protected void handleAccountChanged(Event event)
	{
		// Account list is the basis for stock list
		loadStocksfromAccount();
		
	}

	@Override
	public void notifyStockToUpdateSelected(AktienListEntry stock)
	{
		Logger.debug("Update stock ID: " + stock.getStockId());

		// Get current data from web
		this.bean = new ArdStockInfoBean(stock.getStockId());
		try
		{
			// The bean built from the stock ID is replaced by the filled one that the API returns.
			this.bean = (ArdStockInfoBean) BoerseArdApi.getInstance().getActualValue(bean);

			// Set search text but don't fire search!
			if (searchPart != null) searchPart.setSearchText(this.bean.getName(), false);

			// Set exchange lists
			if (exchangesPart != null)
			{
				Map<String, String> exchanges = bean.getExchanges();
				exchangesPart.fillList(exchanges);
				// The list is refilled from the fetched exchanges before the entry's stored
				// exchange is selected in it.
				exchangesPart.selectExchange(stock.getExchange());
			}

			if (stockAmount != null)
			{
				Double amount = Utils.convertStringToDouble(stock.getAmount());
				this.stockAmount.setValue(amount);
			}

			if (update != null) this.update.setEnabled(true);
		}
		catch (FinanceException e)
		{
			GUI.getStatusBar()
					.setErrorText(I18N.tr("AktienSettingsController.errorLoadStockIdValues") + stock.getStockId());
		}
	}

	@Override
	public void searchResultSelected(ArdStockInfoBean stockInfo)
	{
		this.bean = stockInfo;

		// Get current data from web
		updateExchangeList();

		// Need to selected an exchange again folloging this search change
		selectedExchange = null;

		// Because the exchange was reset above, this disables the add button until an exchange of
		// the new stock is chosen.
		updateAddButton();

	}

	@Override
	public void speichern()
	{	
		// The stock settings are updated directly when the user hits the
		// action buttons
	}

	/**
	 * Update meta data associated with the account
	 */
	protected void handleUpdateStock() throws ApplicationException
	{
		// Check if Bean is set
		if (this.bean != null)
		{

			final Konto kto = (Konto) getKonto().getValue();

			try
			{
				// Gets asset by Stock ID
				DBIterator<Umsatz> umsaetze = kto.getUmsaetze();

				Umsatz umsatz = null;
				// This is a linear scan, and the first transaction whose stockId metadata (empty
				// if absent) equals the bean's ID is updated.
				while (umsaetze.hasNext())
				{
					Umsatz candidate = umsaetze.next();
					if (bean.getId().equals(candidate.getMeta("stockId", "")))
					{
						umsatz = candidate;
						break;
					}
				}

				// If nothing matches, the user sees a status bar error and no transaction is
				// changed or reloaded.
				if (umsatz == null)
				{
					final String msg = I18N.tr("AktienSettingsController.stockToUpdateNotFound");
					Logger.info(msg);
					GUI.getStatusBar().setErrorText(msg);
					return;
				}

				umsatz.setGegenkontoName(bean.getName());
				umsatz.setArt(bean.getType());

				DecimalFormat amountFormat = new DecimalFormat(FORMAT_ANZAHL);
				// The purpose is the translated amount label plus the formatted count;
				// loadStocksfromAccount reads the amount back as the text after '='.
				umsatz.setZweck(I18N.tr("AktienSettingsController.amount") + amountFormat.format(getStockAmountInput().getValue()));
				umsatz.setKommentar(I18N.tr("AktienSettingsController.exchange") + (String) selectedExchange.getKey());
				
				// The transaction is stored before the metadata is written, so it is persisted
				// when its stockId and stockExchnage entries are set.
				umsatz.store();

				// Store actual IDs as metadata
				umsatz.setMeta("stockId", (String) this.selectedExchange.getValue());
				umsatz.setMeta("stockExchnage", (String) this.selectedExchange.getKey());

				final StatusBarMessage msg = new StatusBarMessage(I18N.tr("AktienSettingsController.stockUpdated"),
						StatusBarMessage.TYPE_SUCCESS);
				Logger.info(msg.getText());
				Application.getMessagingFactory().sendMessage(msg);

				// Refresh stock list
				loadStocksfromAccount();
			}
			catch (RemoteException e)
			{
				throw new ApplicationException(e);
			}
		}
	}

	/**
	 * @throws ApplicationException
	 */
	private void handleAddStock() throws ApplicationException
	{
		final Konto kto = (Konto) getKonto().getValue();

		try
		{
			// Create a new (pseudo!) transaction as meta data placeholder for this
			// account

			HBCIDBService dbService = de.willuhn.jameica.hbci.Settings.getDBService();
			// A new, empty transaction from the HBCI database service becomes the record for this
			// stock.
			Umsatz umsatz = (Umsatz) dbService.createObject(Umsatz.class, null);
			
			umsatz.setKonto(kto);
			umsatz.setGegenkontoName(bean.getName());
			umsatz.setArt(bean.getType());

			DecimalFormat amountFormat = new DecimalFormat(FORMAT_ANZAHL);
			umsatz.setZweck(I18N.tr("AktienSettingsController.amount") + amountFormat.format(getStockAmountInput().getValue()));
			umsatz.setKommentar(I18N.tr("AktienSettingsController.exchange") + (String) selectedExchange.getKey());
			
			// Needs to be set to get it selectable as asset
			umsatz.setDatum(new Date());
			umsatz.setValuta(new Date());

			// Amount and balance are zero, and the stock's count lives only in the purpose text.
			umsatz.setBetrag(0);
			umsatz.setSaldo(0);
			
			umsatz.store();

			// Store actual IDs as metadata
			umsatz.setMeta("stockId", (String) this.selectedExchange.getValue());
			umsatz.setMeta("stockExchnage", (String) this.selectedExchange.getKey());

			final StatusBarMessage msg = new StatusBarMessage(I18N.tr("AktienSettingsController.stockAddedMsg"),
					StatusBarMessage.TYPE_SUCCESS);
			Logger.info(msg.getText());
			Application.getMessagingFactory().sendMessage(msg);

			// Refresh stock list
			loadStocksfromAccount();

		}
		catch (RemoteException e)
		{
			throw new ApplicationException(e);
		}
	}

	/**
	 * Lade die bisher hinterlegten Aktien
	 */
	private void loadStocksfromAccount()
	{
		// temporary list for all stocks
		final ArrayList<AktienListEntry> aktienList = new ArrayList<AktienListEntry>();

		final Konto kto = (Konto) getKonto().getValue();

		try
		{
			if (kto != null)
			{
				// get all transactionns
				DBIterator<Umsatz> aktien = kto.getUmsaetze();

				// Every transaction of the account becomes one entry, with no filter on the
				// stockId metadata.
				while (aktien.hasNext())
				{
					Umsatz stock = aktien.next();

					String amount = "0.0";
					// The amount is the text after a single '='. 'X=12,5' yields '12,5', while
					// 'X=1=2' or 'X=' falls back to '0.0'.
					String[] zweck = stock.getZweck().split("=");
					if (zweck.length == 2 && StringUtils.isNotEmpty(zweck[1])) amount = zweck[1];

					String name = stock.getGegenkontoName();
					String exchange = stock.getMeta("stockExchnage", "");
					String stockId = stock.getMeta("stockId", "");

					aktienList.add(new AktienListEntry(name, exchange, amount, stockId));
				}
			}

			// The list is built completely first, so a RemoteException during the scan leaves the
			// table unchanged. With no account selected, the table is cleared.
			if (this.aktienTable != null)
			{
				this.aktienTable.removeAll();
				for (AktienListEntry aktienListEntry : aktienList)
				{
					this.aktienTable.addItem(aktienListEntry);
				}
			}
		}
		catch (RemoteException e)
		{
			Logger.error(I18N.tr("AktienSettingsController.errorGettingExistingStocks") + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Enables the add button only when an exchange is selected.
	 */
	private void updateAddButton()
	{
		// Before getAddStock creates the button there is nothing to set, and getAddStock calls
		// this again right after creating it.
		if (this.addStock != null)
		{
			if (this.selectedExchange == null)
				this.addStock.setEnabled(false);
			else
				this.addStock.setEnabled(true);
		}

	}
	
	/**
	 * Get new list of stock exchanges
	 */
	private void updateExchangeList()
	{
		try
		{
			// The return value is discarded, and the exchange list is filled from the bean held in
			// this controller.
			BoerseArdApi.getInstance().getActualValue(bean);

			// Set exchange lists
			if (exchangesPart != null) exchangesPart.fillList(bean.getExchanges());
		}
		catch (FinanceException e)
		{
			// A failed fetch is only logged, and the exchange list stays as it was.
			Logger.error(I18N.tr("AktienSettingsController.errorGettingStockExchanges") + e.getLocalizedMessage(), e);
		}
	}

}
