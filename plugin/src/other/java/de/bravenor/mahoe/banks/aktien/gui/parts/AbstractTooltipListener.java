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
 * Hover tooltip for the items of a list or table: a small shell at the item that shows the text
 * from computeTextFor. At most one tip exists, and a mouse move, a key press or disposal of the
 * control removes it.
 */
abstract class AbstractTooltipListener implements Listener {

    /**
     * Composite containing the list (or table).
     */
    protected final transient Composite comp;
    /**
     * Shell containing the list (or table).
     */
    protected final transient Shell shell;
    /**
     * Display for the list (or table).
     */
    protected final transient Display display;
    /**
     * Label holding the text to show.
     */
    protected transient Label label;
    /**
     * Tip.
     */
    protected transient Shell tip;
    /**
     * Listener for the tooltip label.
     */
    protected final transient Listener labelListener = new Listener() {
		@Override
		public void handleEvent(final Event event) {

			// The tip covers the item, so a click lands on the label. The item is selected first,
			// then a Selection event is sent to the control so its own listeners react as if the
			// item had been clicked.
			if (event.type == SWT.MouseDown) {
				final Item item = (Item) label.getData("_TABLEITEM");
				
				// zuerst eigentliche Auswahl einleiten
				selectItem(item);
				
				final Event eventNew = new Event();
				eventNew.item = item;
				
				// dann Event beim Parent-Composite (Table bzw. Liste) auslösen
				comp.notifyListeners(SWT.Selection, eventNew);
				disposeTip();
			} else if (event.type == SWT.MouseExit) {
				// Leaving the tip with the mouse closes it.
				disposeTip();
			}
		}
	};

    protected AbstractTooltipListener(Composite comp) {
        this.shell = comp.getShell();
        this.display = shell.getDisplay();
        this.comp = comp;
    }

    @Override
    public void handleEvent(final Event event) {

        switch (event.type) {
            case SWT.Dispose:
            case SWT.KeyDown:
            // Any mouse move dismisses the tip; a new one appears only on the next hover.
            case SWT.MouseMove: {
                disposeTip();
                break;
            }

            case SWT.MouseHover: {
                final Item item = retrieveItem(event);
                // A hover over no item creates no tip.
                if (item != null) {
                    // The old tip is closed first so that only one exists.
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
     * Holt den anzuzeigenden Text zum Item.
     *
     * @param item Listen-Item, zu dem ein Tooltip gehängt werden soll.
     * @return Anzuzeigender Text.
     */
    protected abstract String computeTextFor(final Item item);

    /**
     * Erzeugt einen Tooltip mit dem Text vom Ding und positioniert ihn an der richtigen Stelle.
     *
     * @param item Listen-Item, zu dem der Tooltip erzeugt werden soll.
     */
    protected void createTipFor(final Item item) {
        // ON_TOP with TOOL gives a small undecorated window above the parent shell.
        tip = new Shell(shell, SWT.ON_TOP | SWT.TOOL);
        tip.setLayout(new FillLayout());
        label = new Label(tip, SWT.NONE);
        label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        label.setText(computeTextFor(item));
        // The tip takes the label's preferred size, so it fits its text.
        final Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        final Point locn = getItemLocation(item);
        tip.setBounds(locn.x, locn.y, size.x, size.y);
        // The label remembers the item so that a click on the tip can select it.
        label.setData("_TABLEITEM", item);
        label.addListener(SWT.MouseExit, labelListener);
        label.addListener(SWT.MouseDown, labelListener);
        tip.setVisible(true);
    }

    /**
     * Entfernt einen vorhandenen Tip.
     */
    protected void disposeTip() {
        // Does nothing if no tip is showing or it is already disposed, so it may be called
        // repeatedly.
        if (tip != null && !tip.isDisposed()) {
            tip.dispose();
            tip = null;
            label = null;
        }
    }

    /**
     * Ermittelt an welcher Display-Koordinate das angegebene Item liegt.
     *
     * @param item Item, dessen Koordinaten ermittelt werden sollen.
     * @return Koordinaten des Items auf dem Bildschirm.
     */
    protected abstract Point getItemLocation(final Item item);

    /**
     * Holt das Item zum Event ab.
     *
     * @param event Event, fuer den das Item ermittelt werden soll.
     * @return Item, auf dem das Event passiert ist.
     */
    protected abstract Item retrieveItem(final Event event);

    /**
     * Selektiert das angegebene Item.
     *
     * @param item Item, das selektiert werden soll.
     */
    protected abstract void selectItem(final Item item);
}
