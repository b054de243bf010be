package de.bravenor.mahoe.banks.aktien.gui.parts;

import de.bravenor.jameica.finanzen.boerseard.ArdStockInfoBean;
import de.bravenor.mahoe.gui.utils.SWTFontUtils;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.gui.Part;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Part whose purpose is to offer some minimal feedback of a potential BoerseArd
 * API response.
 * 
 */
public class BoerseArdSelectExchangePart implements Part {

	/**
	 * Listener for the selected exchange, given as pair of shown name and
	 * internal ID.
	 */
	public interface ExchangeSelectListener {

		/**
		 * Called after a selection has been made.
		 * 
		 * @param selectedStockinfoName a Pair of the shown exchange name and its ID.
		 */
		void exchangeSelected(Pair<String, String> selectedStockinfoName);
	}

	/**
	 * Listener for selections in the result list.
	 */
	protected class ExchangeSelectionListener implements SelectionListener {
		/**
		 * Informiert die Listener über die aktuelle Auswahl.
		 * 
		 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetSelected(final SelectionEvent e) {
			// The ID is found by the displayed text, so every row must equal a key of exchangeIds.
			// A row without a key yields a pair with a null ID.
			final int index = exchangeList.getSelectionIndex();
			final String exchange = exchangeList.getItem(index);
			final Pair<String, String> sel = new ImmutablePair<>(exchange, exchangeIds.get(exchange));
			notifyListeners(sel);
		}

		@Override
		public void widgetDefaultSelected(final SelectionEvent e) {
			// Not used.
		}
	}

	/**
	 * Liste der Listener, die Callbacks erhalten wollen.
	 */
	private final transient Set<ExchangeSelectListener> listeners = new CopyOnWriteArraySet<>();

	/**
	 * Map für das Matchen von Suchergebnis zur eigentlichen Kennung.
	 */
	protected transient Map<String, String> exchangeIds = new ConcurrentHashMap<>();

	/**
	 * Hilfsvariable, um die Anzahl der Texte im Ergebnisfeld zu setzen.
	 */
	private transient int resultRows;

	/**
	 * Ergebnisliste.
	 */
	protected transient List exchangeList;

	/**
	 * Constructor.
	 * 
	 * @param listener Listener, the selected exchange should be fed to.
	 */
	public BoerseArdSelectExchangePart(final ExchangeSelectListener listener) {
		super();
		addListener(listener);
	}

	/**
	 * Fügt einen Listener hinzu, der ueber selektierte Suchergebnisse informiert
	 * wird.
	 * 
	 * @param listener Instanz des Listeners.
	 */
	public final void addListener(final ExchangeSelectListener listener) {
		// A set is used, so adding the same listener twice still notifies it once. The
		// copy-on-write set lets listeners be added while a notification loop runs.
		listeners.add(listener);
	}

	/**
	 * Fills the list of exchanges with the data obtained from BoerseArd.
	 * 
	 * @param bean Information Bean with information retrieved from BoerseArd.
	 */
	public void fillList(final ArdStockInfoBean bean) {
		// exchangeList is created in paint, so this must only be called after paint.
		final Map<String, String> exchanges = bean.getExchanges();

		exchangeList.removeAll();
		if (exchanges == null || exchanges.isEmpty()) {
			// With no exchanges, the list gets exactly one entry. An "undefined" exchange ID shows
			// as "Nicht angegeben"; otherwise the bean's exchange name maps to the ID
			// "singlestock".
			exchangeIds.clear();
			if (("undefined").equals(bean.getStockExchangeId())) {
				exchangeIds.put("Nicht angegeben", "undefined");
			} else {
				exchangeIds.put(bean.getExchange(), "singlestock");
			}
		} else {
			// This keeps a reference to the bean's own map. A later call with no exchanges clears
			// that map through exchangeIds.
			exchangeIds = exchanges;
		}
		// Keys are the shown names and values the IDs. Row order follows the map's iteration
		// order.
		for (final String exchange : exchangeIds.keySet()) {
			exchangeList.add(exchange);
		}
	}

	@Override
	public void paint(final Composite parent) throws RemoteException {
		if (parent == null) {
			Logger.error(I18N.tr("AbstractStockSearchPart.logParentIsNull"));
			return;
		}

		// This replaces any layout the parent already had.
		final GridLayout gridLayout = new GridLayout(1, false);
		parent.setLayout(gridLayout);

		final Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText(I18N.tr("AbstractStockSearchPart.lblName"));

		final Label searchResultLabel = new Label(parent, SWT.NONE);
		searchResultLabel.setText(I18N.tr("AbstractStockSearchPart.lblSearchResults"));
		GridData gridData = new GridData();
		gridData.verticalAlignment = SWT.BEGINNING;
		searchResultLabel.setLayoutData(gridData);
		exchangeList = new List(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		exchangeList.setLayoutData(gridData);
		// The system font remains the fallback when no monospaced font can be obtained.
		Font font = GUI.getDisplay().getSystemFont();
		try {
			font = SWTFontUtils.getMonospacedFont();
		} catch (AssertionError | RuntimeException ex) {
			Logger.warn(I18N.tr("AbstractStockSearchPart.monospacedFontNotFound"));
			Application.getMessagingFactory().sendMessage(new StatusBarMessage(
					I18N.tr("AbstractStockSearchPart.monospacedFontNotFoundMsg"), StatusBarMessage.TYPE_INFO));
		}
		// Only the first FontData entry is used, and its height is forced to 8 points.
		FontData fontData = font.getFontData()[0];
		fontData.setHeight(8);
		final Font smallFont = new Font(parent.getDisplay(), fontData);
		exchangeList.setFont(smallFont);
		exchangeList.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				smallFont.dispose();
			}
		});
		for (int i = 0; i < resultRows; i++) {
			exchangeList.add("");
		}
		exchangeList.addSelectionListener(new ExchangeSelectionListener());

	}

	/**
	 * Only the widget rows are cleared; exchangeIds keeps its mappings.
	 */
	public void removeAll() {
		exchangeList.removeAll();
	}

	/**
	 * Wählt den übergebenen Text in der List aus.
	 * 
	 * @param exchange Suchtext / Zeile in der Liste der Ergebnisse, der zu
	 *                 wählende Handelsplatz
	 */
	public void selectExchange(final String exchange) {
		String searchExchange = exchange;
		// Hack für falschen Namen bei Investmentfonds.
		if (("Fondsgesellschaft").equals(searchExchange)) {
			searchExchange = "Investmentfonds";
		}
		// The match is exact text. When nothing matches, nothing is selected and no listener is
		// called.
		final int row = exchangeList.indexOf(searchExchange);
		if (row >= 0) {
			// Selecting programmatically fires no SWT selection event, so listeners are notified
			// explicitly below.
			exchangeList.select(row);
			final String exchangeFull = exchangeList.getItem(row);
			final Pair<String, String> sel = new ImmutablePair<>(exchangeFull, exchangeIds.get(exchangeFull));
			notifyListeners(sel);
		}
	}

	/**
	 * Informiert die Listener.
	 * 
	 * @param sel the pair with the selected exchange
	 */
	protected void notifyListeners(final Pair<String, String> sel) {
		for (final ExchangeSelectListener l : listeners) {
			l.exchangeSelected(sel);
		}
	}
}
