/*
 * Abstract SWT part for a stock search: a text field with a single-select list of hits below it,
 * where hits come from the subclass's perfromSearch and each is rendered by formatListEntry. paint
 * builds the widgets. After that, each key release in the field, or setSearchText with
 * performSearch set, reruns the search once at least three characters are typed. resultList holds
 * the hits in the same order as the list rows, so a selected row index picks the bean handed to
 * every SearchResultSelectListener. searchInput, searchResult and keyListener stay null until
 * paint runs.
 */
package de.bravenor.mahoe.banks.aktien.gui.parts;

import de.bravenor.jameica.finanzen.FinanceException;
import de.bravenor.jameica.finanzen.FinanceExceptionType;
import de.bravenor.jameica.finanzen.StockInfoBean;
import de.bravenor.mahoe.gui.utils.SWTFontUtils;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.gui.Part;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractStockSearchPart<I extends StockInfoBean> implements Part {

    /**
     * Blank padding strings for the fixed-width columns of subclasses; each name gives its count
     * of spaces.
     */
    protected static final String SPACE_6 = "      ";
    protected static final String SPACE_10 = "          ";
    protected static final String SPACE_20 = "                    ";
    protected static final String SPACE_30 = "                              ";
    protected static final String SPACE_3 = "   ";

    /**
     * Collection of listeners which have to be notified if a new search criteria
     * is selected.
     */
    private final transient Set<SearchResultSelectListener<I>> listeners
            = new CopyOnWriteArraySet<SearchResultSelectListener<I>>();
    /**
     * Selected search items from the API.
     */
    protected transient List<I> resultList = new ArrayList<I>();
    /**
     * Text that paint puts into the field; setSearchText also stores it here, so a later paint
     * shows it.
     */
    private transient String searchText;
    /**
     * Number of blank placeholder rows paint adds to size the list before any search; the first
     * search clears them.
     */
    private transient int resultRows;
    protected transient Text searchInput;
    protected transient org.eclipse.swt.widgets.List searchResult;
    /**
     * Kept so paint and setSearchText can start a search directly by calling keyReleased(null).
     */
    private AbstractStockSearchPart<I>.SearchInputKeyListener keyListener;

    /**
     * Creates the part but does not create its the content. The latter is done
     * by the paint()-method.
     *
     * @param listener the listener which has to be notified if a new search
     * result is selected.
     */
    public AbstractStockSearchPart(final SearchResultSelectListener<I> listener) {
        // Defaults to 7 placeholder rows and an empty search text.
        this(listener, 7);
    }

    public AbstractStockSearchPart(final SearchResultSelectListener<I> listener, final int resultRows) {
        this("", listener, resultRows);
    }

    public AbstractStockSearchPart(final String searchText, final SearchResultSelectListener<I> listener, final int resultRows) {
        this.searchText = searchText;
        this.resultRows = resultRows;
        // The constructor's listener is registered at once; addListener can add more later.
        this.addListener(listener);
    }

    public final void addListener(final SearchResultSelectListener<I> listener) {
        this.listeners.add(listener);
    }

    @Override
    public void paint(final Composite parent) throws RemoteException {
        // Without a parent nothing is built and the widget fields stay null, so setSearchText will
        // then only store the text.
        if (parent == null) {
            Logger.error(I18N.tr("AbstractStockSearchPart.logParentIsNull"));
            return;
        }

        // Two columns: each label sits on the left, and the field and the list take the right
        // column.
        final GridLayout gridLayout = new GridLayout(2, false);
        parent.setLayout(gridLayout);

        final Label nameLabel = new Label(parent, SWT.NONE);
        nameLabel.setText(I18N.tr("AbstractStockSearchPart.lblName"));

        this.searchInput = GUI.getStyleFactory().createText(parent);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        this.searchInput.setLayoutData(gridData);
        this.searchInput.setText(this.searchText);

        this.keyListener = new SearchInputKeyListener();
        this.searchInput.addKeyListener(this.keyListener);

        final Label searchResultLabel = new Label(parent, SWT.NONE);
        searchResultLabel.setText(I18N.tr("AbstractStockSearchPart.lblSearchResults"));
        // The label is aligned to the top so it stays beside the first row when the list grows
        // tall.
        gridData = new GridData();;
        gridData.verticalAlignment = SWT.BEGINNING;
        searchResultLabel.setLayoutData(gridData);

        this.searchResult = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);

        gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        this.searchResult.setLayoutData(gridData);
        // The system font is the fallback when no monospaced font is available; a monospaced font
        // keeps the padded columns of formatListEntry lined up.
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
        // Only the first FontData is used, with its height set to 8, to derive a new font.
        FontData data = font.getFontData()[0];
        data.setHeight(8);
        // Neuen Font erzeugen
        final Font listFont = new org.eclipse.swt.graphics.Font(parent.getDisplay(), data);

        this.searchResult.setFont(listFont);
        this.searchResult.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                listFont.dispose();
            }
        });
        for (int i = 0; i < this.resultRows; i++) {
            this.searchResult.add("");
        }

        this.searchResult.addSelectionListener(new SeachResultSelectionListener());

        // A preset text searches at once; keyReleased ignores its event argument, so passing null
        // works.
        if (StringUtils.isNotEmpty(this.searchText)) {
            this.keyListener.keyReleased(null);
        }
    }

    public final void removeListener(final SearchResultSelectListener<I> listener) {
        this.listeners.remove(listener);
    }

    /**
     * Before paint only the stored text changes, and performSearch has no effect.
     */
    public void setSearchText(final String searchText, boolean performSearch) {
        this.searchText = searchText;
        if (this.searchInput != null) {
            this.searchInput.setText(searchText);
            if (performSearch) {
                this.keyListener.keyReleased(null);
            }
        }

    }

    protected abstract String formatListEntry(I item);

    protected void notifyListeners(final int selectedIndex) {
        // No listener is called when the last search failed (resultList is null) or the index lies
        // beyond the hits. For example, a click on a placeholder row before any search gives index
        // 0 against size 0 and is skipped.
        if ((this.resultList != null) && (this.resultList.size() > selectedIndex)) {
            for (final SearchResultSelectListener<I> listener : this.listeners) {
                I bean = this.resultList.get(selectedIndex);
                listener.searchResultSelected(bean);
            }
        }
    }

    protected abstract List<I> perfromSearch(String search) throws FinanceException;

    protected class SeachResultSelectionListener implements SelectionListener {

        public SeachResultSelectionListener() {
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent arg0) {
        }

        @Override
        public void widgetSelected(SelectionEvent arg0) {
            Logger.debug("Item Selected: " + Integer.toString(AbstractStockSearchPart.this.searchResult.getSelectionIndex()));
            // The row index matches the position in resultList, because keyReleased clears the
            // rows and then adds them in list order.
            notifyListeners(AbstractStockSearchPart.this.searchResult.getSelectionIndex());
        }
    }

    protected class SearchInputKeyListener implements KeyListener {

        /**
         * Input shorter than this clears the list without calling perfromSearch.
         */
        private static final int MIN_WORD_LENGTH = 3;

        public SearchInputKeyListener() {
        }

        @Override
        public void keyPressed(KeyEvent arg0) {
        }

        @Override
        public void keyReleased(KeyEvent arg0) {
            final String search = AbstractStockSearchPart.this.searchInput.getText();
            // For example, "BA" only empties the list, while "BAS" queries perfromSearch.
            if (search.length() >= MIN_WORD_LENGTH) {
                try {
                    // The returned list replaces resultList wholesale, which keeps beans and rows
                    // in step.
                    AbstractStockSearchPart.this.resultList = AbstractStockSearchPart.this.perfromSearch(search);
                } catch (FinanceException e) {
                    // Only DATA_NOT_FOUND is reported to the status bar. On any FinanceException
                    // resultList is cleared, so no previous hits are listed below.
                    AbstractStockSearchPart.this.resultList = null;
                    if (e.getType().equals(FinanceExceptionType.DATA_NOT_FOUND)) {
                        Logger.error(I18N.tr("AbstractStockSearchPart.dataNotFound", e.getMessage()));
                        Application.getMessagingFactory().sendMessage(new StatusBarMessage(I18N.tr("AbstractStockSearchPart.dataNotFound"), 1));
                    } else {
                        Logger.error("search failed", e);
                    }
                }
                // Rows are cleared even after a failure, so the list then stays empty.
                AbstractStockSearchPart.this.searchResult.removeAll();
                if (AbstractStockSearchPart.this.resultList != null) {
                    for (int i = 0; i < AbstractStockSearchPart.this.resultList.size(); i++) {
                        AbstractStockSearchPart.this.searchResult.add(formatListEntry(AbstractStockSearchPart.this.resultList.get(i)));
                    }
                }
            } else {
                // Short input leaves resultList unchanged, but with no rows left, no selection can
                // reach it.
                AbstractStockSearchPart.this.searchResult.removeAll();
            }

        }

    }

    /**
     * This interface has to be implemented by all classes who want to display the
     * selected search result.
     */
    public interface SearchResultSelectListener<I extends StockInfoBean> {

        /**
         * This method is called if another item is selected in the result list.
         *
         * @param newSelection the newly selected search item.
         */
        public void searchResultSelected(I newSelection);
    }
}
