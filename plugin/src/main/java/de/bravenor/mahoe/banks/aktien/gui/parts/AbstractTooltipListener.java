package de.bravenor.mahoe.banks.aktien.gui.parts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract tooltip listener for {@link org.eclipse.swt.widgets.Table} and {@link org.eclipse.swt.widgets.Tree}.
 */
abstract class AbstractTooltipListener implements Listener {
    protected final transient Composite comp;
    protected final transient Display display;
    protected transient Label label;
    /** Shared listener for the label's MouseDown and MouseExit events. */
    protected final transient Listener labelListener = new Listener() {
        @Override
        public void handleEvent(final Event event) {
            // Events on the tip label itself. The click lands on the tip shell rather than on
            // comp, so the selection is passed on by hand.
            switch (event.type) {
            case SWT.MouseExit:
                disposeTip();
                break;
            case SWT.MouseDown:
                // select an item before disposing
                final Item item = (Item) label.getData("_TABLEITEM");
                selectItem(item);
                // hack to send a Selection event up from the label
                final Event eventNew = new Event();
                eventNew.item = item;
                comp.notifyListeners(SWT.Selection, eventNew);

                // Disposed only after notifying, since the label and item are still read above.
                disposeTip();
                break;
            default:
                break;
            }
        }
    };
    protected final transient Shell shell;
    protected transient Shell tip;

    protected AbstractTooltipListener(final Composite comp) {
        shell = comp.getShell();
        display = shell.getDisplay();
        this.comp = comp;
    }

    @Override
    public void handleEvent(final org.eclipse.swt.widgets.Event event) {
        switch (event.type) {
        // Any key press, mouse move or dispose closes the tip, so it only lives while the mouse
        // hovers still.
        case SWT.Dispose:
        case SWT.KeyDown:
        case SWT.MouseMove: {
            disposeTip();
            break;
        }
        case SWT.MouseHover: {
            // create Tooltip only for valid items
            final Item item = this.retrieveItem(event);
            // Hovering over empty space keeps any existing tip.
            if (item != null) {
                // At most one tip exists; the old one is closed before a new one is created.
                disposeTip();
                createTipFor(item);
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Compute the text to be presented in the tooltip for a given item.
     *
     * @param item
     *            the item for which the text should be created
     * @return the text to be presented
     */
    protected abstract String computeTextFor(Item item);

    /**
     * Create an tooltip for a given item.
     *
     * @param item
     *            the item which is the base for the tooltip
     */
    protected void createTipFor(final Item item) {
        tip = new Shell(shell, SWT.ON_TOP | SWT.TOOL);
        tip.setLayout(new FillLayout());
        label = new Label(tip, SWT.NONE);
        label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        label.setText(this.computeTextFor(item));
        // calculate size
        final Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // calculate location
        final Point locn = getItemLocation(item);

        tip.setBounds(locn.x, locn.y, size.x, size.y);
        // specify dispose-listener
        label.setData("_TABLEITEM", item);
        label.addListener(SWT.MouseExit, labelListener);
        label.addListener(SWT.MouseDown, labelListener);
        // present/show the shell
        tip.setVisible(true);
    }

    /**
     * Dispose the tooltip.
     */
    protected void disposeTip() {
        // Can be called repeatedly; a missing or already disposed tip is ignored.
        if (tip == null || tip.isDisposed()) {
            return;
        }
        tip.dispose();
        // Cleared so later calls return early and a disposed label is never reused.
        tip = null;
        label = null;
    }

    /**
     * Calculate the location for an item.
     *
     * @param item
     *            the item for which the location should be calculated
     * @return a {@link Point} describing the location
     */
    protected abstract Point getItemLocation(Item item);

    /**
     * Get the item of an event.
     *
     * @param event
     *            the event via where the item should be retrieved
     * @return the item retrieved by the event
     */
    protected abstract Item retrieveItem(Event event);

    /**
     * Select an item.
     *
     * @param item
     *            the item which should be selected
     */
    protected abstract void selectItem(Item item);
}
