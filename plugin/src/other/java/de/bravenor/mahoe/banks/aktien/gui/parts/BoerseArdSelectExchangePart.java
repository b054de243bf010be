package de.bravenor.mahoe.banks.aktien.gui.parts;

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
 * List of exchanges. Choosing one, by click or by name, sends the listeners a pair of the exchange
 * name and its value from the map passed to fillList.
 */
public class BoerseArdSelectExchangePart implements Part {

    /**
     * Collection of listeners which have to be notified if a new exchange
     * is selected.
     */
    private final transient Set<ExchangeSelectListener> listeners = new CopyOnWriteArraySet<ExchangeSelectListener>();
    /**
     * Selected search items from the API.
     */
    protected transient Map<String, String> exchangeIds = new ConcurrentHashMap<String, String>();
    private transient int resultRows;
    protected transient List exchangeList;

    public BoerseArdSelectExchangePart(final ExchangeSelectListener listner) {
        this.addListener(listner);
    }

    public final void addListener(final ExchangeSelectListener listener) {
        this.listeners.add(listener);
    }
    
    /**
     * Replaces the rows and the map together, so every row text is a key of exchangeIds, and rows
     * follow the map's key order. A null map leaves the current contents. Must be called after
     * paint, which creates exchangeList.
     */
    public void fillList(Map<String, String> exchanges){
        if (exchanges != null){
            this.exchangeList.removeAll();
            this.exchangeIds = exchanges;
            for (String exchange : exchanges.keySet()){
                exchangeList.add(exchange);
            }
        }       
    }

    @Override
    public void paint(final Composite parent) throws RemoteException {
        if (parent == null) {
            Logger.error(I18N.tr("AbstractStockSearchPart.logParentIsNull"));
            return;
        }

        final GridLayout gridLayout = new GridLayout(1, false);
        parent.setLayout(gridLayout);

        final Label nameLabel = new Label(parent, SWT.NONE);
        nameLabel.setText(I18N.tr("AbstractStockSearchPart.lblName"));

        final Label searchResultLabel = new Label(parent, SWT.NONE);
        searchResultLabel.setText(I18N.tr("AbstractStockSearchPart.lblSearchResults"));
        GridData gridData = new GridData();;
        gridData.verticalAlignment = SWT.BEGINNING;
        searchResultLabel.setLayoutData(gridData);

        this.exchangeList = new List(parent, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);

        gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        this.exchangeList.setLayoutData(gridData);
        Font font = GUI.getDisplay().getSystemFont();
        try {
            // ggf. Monospace Font holen
            font = SWTFontUtils.getMonospacedFont();
        } catch (final AssertionError | RuntimeException ex) {
            /* Wenn wir den Monospaced Font nicht haben, machen wir beim Default eben. */
            Logger.warn(I18N.tr("AbstractStockSearchPart.monospacedFontNotFound"));
            Application.getMessagingFactory().sendMessage(new StatusBarMessage(I18N.tr("AbstractStockSearchPart.monospacedFontNotFoundMsg"),
                    2));
        }
        // Only the first FontData is used, and its height is forced to 8 points whichever font was
        // picked.
        FontData data = font.getFontData()[0];
        data.setHeight(8);
        // Neuen Font erzeugen
        final Font listFont = new org.eclipse.swt.graphics.Font(parent.getDisplay(), data);

        this.exchangeList.setFont(listFont);
        this.exchangeList.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                listFont.dispose();
            }
        });
        for (int i = 0; i < this.resultRows; i++) {
            this.exchangeList.add("");
        }

        this.exchangeList.addSelectionListener(new ExchangeSelectionListener());
    }
    
    /**
     * Selects an exchange by its row text and notifies the listeners as a click would. A name with
     * no matching row selects nothing and notifies no one.
     */
    public void selectExchange(final String exchange){
        // "Fondsgesellschaft" is listed under its short form
        String searchExchange = exchange;
        // Only this exact long form is mapped; any other name must match the row text as it is.
        if ("Fondsgesellschaft".equals(searchExchange)){
            searchExchange = "Fondsg.";
        }
        int row = this.exchangeList.indexOf(searchExchange);
        if (row >= 0){
            this.exchangeList.select(row);
            final String exchangeFull = this.exchangeList.getItem(row);
            // The row text is the key into exchangeIds; a row without a map entry gives a pair with
            // a null value.
            Pair<String, String> sel = new ImmutablePair(exchangeFull, this.exchangeIds.get(exchangeFull));
            notifyListeners(sel);
        }        
    }

    /**
     * The set is copy-on-write, so a listener may unregister during its callback.
     */
    protected void notifyListeners(final Pair<String, String> sel) {
        for (final ExchangeSelectListener listener : this.listeners) {
            listener.exchangeSelected(sel);
        }
    }

    protected class ExchangeSelectionListener implements SelectionListener {

        public ExchangeSelectionListener() {
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent arg0) {
        }

        @Override
        public void widgetSelected(SelectionEvent arg0) {
            int index = exchangeList.getSelectionIndex();
            String exchange = BoerseArdSelectExchangePart.this.exchangeList.getItem(index);
            // Left is the exchange as shown in the list, right is its value from exchangeIds.
            Pair<String, String> sel = new ImmutablePair(exchange, BoerseArdSelectExchangePart.this.exchangeIds.get(exchange));            
            notifyListeners(sel);

        }
    }    

    /**
     * This interface has to be implemented by all classes who want to display the
     * selected exchange.
     */
    public interface ExchangeSelectListener {

        /**
         * This method is called if another item is selected in the exchange list.
         *
         * @param newSelection the newly selected exchange.
         */
        public void exchangeSelected(Pair<String, String> newSelection);
    }    
}
