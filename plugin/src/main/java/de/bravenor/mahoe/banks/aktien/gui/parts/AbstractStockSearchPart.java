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

/**
 * A searchpart is the part which takes the search term and displays the result.
 * The result can be of any type defined by the type parameter.
 *
 * The result list of stocks (parameter type StockInfoBean) depends on the
 * underlying part which has to execute search and fill this list ({@link #resultList}).
 *
 * @param <I>
 *            The {@link StockInfoBean} type which matches the part output to search.
 */
public abstract class AbstractStockSearchPart<I extends StockInfoBean> implements Part {
    /**
     * Fixed-width padding for subclasses building list entries. Columns only line up with the
     * monospaced font set in paint.
     */
    protected static final String SPACE_6 = "      ";
    protected static final String SPACE_10 = "          ";
    protected static final String SPACE_20 = "                    ";
    protected static final String SPACE_30 = "                              ";
    protected static final String SPACE_3 = "   ";
    /** list of all registered listeners. */
    private final transient Set<SearchResultSelectListener<I>> listeners = new CopyOnWriteArraySet<>();
    /** list which contains the current result of the search. */
    protected transient List<I> resultList = new ArrayList<>();
    /** text which is prefilled into the search input. */
    private transient String searchText;
    /** the number of empty rows initially shown in the result list. */
    private transient int resultRows;
    /** user input field for search text. */
    protected transient Text searchInput;
    /** list result list to be displayed to the user. */
    protected transient org.eclipse.swt.widgets.List searchResult;
    /** key listener to accept user input. */
    private AbstractStockSearchPart<I>.SearchInputKeyListener keyListener;

    /**
     * Creates a new Searchert without any search Text and a default number of
     * rows.
     *
     * @param listener
     *            the listener which is initally registered to be notified on
     *            selection events
     */
    protected AbstractStockSearchPart(final SearchResultSelectListener<I> listener) {
        // 7 empty rows by default.
        this(listener, 7);
    }

    /**
     * Creates a new Searchert without any search Text and the given number of
     * rows.
     *
     * @param listener
     *            he listener which is initally registered to be notified on
     *            selection events
     * @param resultRows
     *            number of empty rows initially shown in the result list
     */
    protected AbstractStockSearchPart(final SearchResultSelectListener<I> listener, final int resultRows) {
        // With an empty search text, paint fires no initial search.
        this("", listener, resultRows);
    }

    /**
     * Creates a new Searchert with the given search text and the given number of
     * rows.
     *
     * @param searchText
     *            the text to prefill the search input with
     * @param listener
     *            he listener which is initally registered to be notified on
     *            selection events
     * @param resultRows
     *            number of empty rows initially shown in the result list
     */
    protected AbstractStockSearchPart(final String searchText, final SearchResultSelectListener<I> listener,
            final int resultRows) {
        this.searchText = searchText;
        this.resultRows = resultRows;
        this.addListener(listener);
    }

    /**
     * add a new listener to be notified on search result selection.
     *
     * @param listener
     *            the listener which has to be added
     */
    public final void addListener(final SearchResultSelectListener<I> listener) {
        this.listeners.add(listener);
    }

    /**
     * Create all required UI-instances.
     */
    @Override
    public void paint(final Composite parent) throws RemoteException {
        // Without a parent nothing is built. searchInput, searchResult and keyListener stay null,
        // so setSearchText then only stores the text.
        if (parent == null) {
            Logger.error(I18N.tr("AbstractStockSearchPart.logParentIsNull"));
            return;
        }

        GridData gridData;

        final GridLayout gridLayout = new GridLayout(2, false);
        parent.setLayout(gridLayout);

        final Label nameLabel = new Label(parent, SWT.NONE);
        nameLabel.setText(I18N.tr("AbstractStockSearchPart.lblName"));

        this.searchInput = GUI.getStyleFactory().createText(parent);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        this.searchInput.setLayoutData(gridData);
        this.searchInput.setText(this.searchText);
        this.keyListener = new SearchInputKeyListener();
        this.searchInput.addKeyListener(this.keyListener);

        final Label searchResultLabel = new Label(parent, SWT.NONE);
        searchResultLabel.setText(I18N.tr("AbstractStockSearchPart.lblSearchResults"));
        gridData = new GridData();
        gridData.verticalAlignment = SWT.BEGINNING;
        searchResultLabel.setLayoutData(gridData);

        this.searchResult = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        this.searchResult.setLayoutData(gridData);

        // try to use a fixed font because area to right must always have the same width
        Font font = GUI.getDisplay().getSystemFont();
        try {
            // AssertionError is caught as well, so a missing monospaced font falls back to the
            // system font instead of failing paint.
            font = SWTFontUtils.getMonospacedFont();
        } catch (AssertionError | RuntimeException ex) {
            Logger.warn(I18N.tr("AbstractStockSearchPart.monospacedFontNotFound"));
            Application.getMessagingFactory().sendMessage(new StatusBarMessage(
                    I18N.tr("AbstractStockSearchPart.monospacedFontNotFoundMsg"), StatusBarMessage.TYPE_INFO));
        }
        // Only the first FontData is used, and its height is forced to 8 points.
        final FontData fontData = font.getFontData()[0];
        fontData.setHeight(8);

        // A new Font is needed because changing FontData does not alter an existing Font.
        font = new org.eclipse.swt.graphics.Font(parent.getDisplay(), fontData);
        this.searchResult.setFont(font);
        final Font listFont = font;
        this.searchResult.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent event) {
                listFont.dispose();
            }
        });

        // initialize search Result
        for (int i = 0; i < this.resultRows; i++) {
            // Empty placeholder rows give the list its initial height. They are removed by the
            // first search or clear.
            this.searchResult.add("");
        }
        // add listener
        this.searchResult.addSelectionListener(new SeachResultSelectionListener());

        // fire initial search, if search text was present
        if (StringUtils.isNotEmpty(this.searchText)) {
            // The event argument is not used by keyReleased, so null triggers a search by hand.
            // This only works once searchInput and keyListener exist.
            this.keyListener.keyReleased(null);
        }
    }

    /**
     * remove the given listener.
     *
     * @param listener
     *            the listener which has to be removed
     */
    public final void removeListener(final SearchResultSelectListener<I> listener) {
        this.listeners.remove(listener);
    }

    /**
     * set the current search text to the given value.
     *
     * @param searchText
     *            the text which is used for the the search
     * @param performSearch
     *            {@code true}, if the search should start on set
     */
    public void setSearchText(final String searchText, final boolean performSearch) {
        this.searchText = searchText;
        if (this.searchInput != null) {
            this.searchInput.setText(searchText);
            if (performSearch) {
                // Same manual trigger as in paint. It only runs after paint has created the input
                // field.
                this.keyListener.keyReleased(null);
            }
        }
    }

    /**
     * returns a string representation for an item which can be used to display with
     * formatting.
     *
     * @param item
     *            the list item which has to be formatted for display
     * @return a string representation for the item
     */
    protected abstract String formatListEntry(I item);

    /**
     * Notifies all registered search result listeners.
     *
     * @param index
     *            the index of {@link #resultList} of the currently selected object
     */
    protected void notifyListeners(final int index) {
        // An index past resultList is ignored, e.g. a click on a placeholder row before any
        // search.
        if (this.resultList == null || this.resultList.size() <= index) {
            return;
        }
        // CopyOnWriteArraySet lets a listener add or remove listeners during this loop without a
        // ConcurrentModificationException.
        for (final SearchResultSelectListener<I> listener : this.listeners) {
            final I bean = this.resultList.get(index);
            listener.searchResultSelected(bean);
        }
    }

    /**
     * Calls the abstract searchfunction of the implementing classes and returns the
     * result to be display to the user.
     *
     * @param search
     *            the search term to be queried
     * @return a list containing all search results
     * @throws FinanceException
     *             thrown when something went wrong during search
     */
    protected abstract java.util.List<I> perfromSearch(final String search) throws FinanceException;

    /**
     * Listener for user input into the search field.
     */
    protected class SearchInputKeyListener implements KeyListener {
        /** the minimum length of any word before a search is starte. */
        private static final int MIN_WORD_LENGTH = 3;

        public SearchInputKeyListener() {
            // constructor
        }

        @Override
        public void keyPressed(final KeyEvent arg0) {
            // do nothing yet
        }

        @Override
        public void keyReleased(final KeyEvent arg0) {
            // get search text
            final String search = AbstractStockSearchPart.this.searchInput.getText();
            // Fewer than 3 characters clears the list without searching, e.g. "ab".
            if (search.length() >= MIN_WORD_LENGTH) {
                try {
                    // On a FinanceException, resultList is emptied and the error is reported
                    // to the user.
                    AbstractStockSearchPart.this.resultList = perfromSearch(search);
                } catch (final FinanceException e) {
                    AbstractStockSearchPart.this.resultList = new ArrayList<>();
                    if (e.getType().equals(FinanceExceptionType.DATA_NOT_FOUND)) {
                        Logger.error(I18N.tr("AbstractStockSearchPart.dataNotFound", e.getMessage()));
                        final StatusBarMessage statusMsg = new StatusBarMessage(
                                I18N.tr("AbstractStockSearchPart.dataNotFound"), StatusBarMessage.TYPE_ERROR);
                        Application.getMessagingFactory().sendMessage(statusMsg);
                    } else {
                        Logger.error("Search failed: " + e.getMessage(), e);
                        Application.getMessagingFactory().sendMessage(
                                new StatusBarMessage(e.getMessage(), StatusBarMessage.TYPE_ERROR));
                    }
                }
                // update ui
                AbstractStockSearchPart.this.searchResult.removeAll();
                // perfromSearch may return null, which leaves the list empty.
                if (AbstractStockSearchPart.this.resultList != null) {
                    // Entries are added in resultList order, so a list index equals a resultList
                    // index as notifyListeners expects.
                    for (int i = 0; i < AbstractStockSearchPart.this.resultList.size(); i++) {
                        AbstractStockSearchPart.this.searchResult.add(
                                AbstractStockSearchPart.this.formatListEntry(AbstractStockSearchPart.this.resultList.get(i)));
                    }
                }
            } else {
                // Only the displayed list is cleared; resultList keeps the last result.
                AbstractStockSearchPart.this.searchResult.removeAll();
            }
        }

    }

    /**
     * Listener for an user interaction with an search result item.
     */
    protected class SeachResultSelectionListener implements SelectionListener {
        public SeachResultSelectionListener() {
            // constructor
        }

        @Override
        public void widgetDefaultSelected(final SelectionEvent arg0) {
            // do nothing yet
        }

        @Override
        public void widgetSelected(final SelectionEvent arg0) {
            Logger.debug("Item Selected: " + Integer.toString(searchResult.getSelectionIndex()));
            notifyListeners(searchResult.getSelectionIndex());
        }

    }

    /**
     * Listener interface to be notified on selection events.
     *
     * @param <I>
     *            The type of the selected element.
     */
    public interface SearchResultSelectListener<I extends StockInfoBean> {
        /**
         * called when an item was selected by the user.
         *
         * @param instrument
         *            the item that was selected by the user
         */
        void searchResultSelected(I instrument);
    }
}
