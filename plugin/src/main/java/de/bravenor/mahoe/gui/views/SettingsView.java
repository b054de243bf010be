/*
 * Builds a settings screen with one tab per settings group and two buttons that act on whichever
 * tab is selected. bind sets the title, fills the tab folder through addTabs and then paints the
 * button area below it. Each tab's position in the folder must match its index in the tabs list,
 * because both button actions look up the group by the folder's selection index. Index 0 is the
 * general group and is saved without an account. Every other group must report a selected account
 * first.
 */
package de.bravenor.mahoe.gui.views;

import de.bravenor.mahoe.gui.controller.SettingsController;
import de.bravenor.mahoe.gui.utils.AktienSettingsTabGroup;
import de.bravenor.mahoe.gui.utils.BosSettingsTabGroup;
import de.bravenor.mahoe.gui.utils.BshSettingsTabGroup;
import de.bravenor.mahoe.gui.utils.GeneralSettingsTabGroup;
import de.bravenor.mahoe.gui.utils.SantanderSettingsTabGroup;
import de.bravenor.mahoe.gui.utils.SettingsTabGroup;
import de.bravenor.mahoe.gui.utils.TargoBankSettingsTabGroup;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.AbstractView;
import de.willuhn.jameica.gui.Action;
import de.willuhn.jameica.gui.GUI;
import de.willuhn.jameica.gui.parts.ButtonArea;
import de.willuhn.jameica.hbci.gui.views.KontoNew;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.util.ApplicationException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;

/**
 *         View with account settings for credentials and sync.
 */
public class SettingsView extends AbstractView {

	/**
	 * List of tabs to display.
	 */
	private final transient List<SettingsTabGroup<SettingsController>> tabs = new ArrayList<>();

	/**
	 * Created on the first getTabFolder call, parented to the view's parent composite, and reused
	 * by every later call.
	 */
	private transient TabFolder folder;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void bind() throws Exception {

		GUI.getView().setTitle(I18N.tr("SettingsView.settings"));

		final GridLayout grid = new GridLayout(2, false);
		grid.verticalSpacing = 10;

		// add tabs
		this.addTabs();

		// buttons
		final ButtonArea buttons = new ButtonArea();
		// Opens the KontoNew editor for the account chosen on the selected tab. If that tab has no
		// account, an error goes to the status bar and no view is opened.
		buttons.addButton(I18N.tr("SettingsView.showAccount"), new Action() {
			@Override
			public void handleAction(final Object context) throws ApplicationException {
				final int selected = SettingsView.this.getTabFolder().getSelectionIndex();
				// getSelectionIndex returns -1 when no tab is selected, and in that case the click
				// does nothing.
				if (selected >= 0) {
					final Konto account = SettingsView.this.tabs.get(selected).getAccount();
					if (null == account) {
						final String msg = I18N.tr("SettingsController.noAccountSelected");
						final StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
						Application.getMessagingFactory().sendMessage(msgUser);
					} else {
						GUI.startView(KontoNew.class, account);
					}
				}
			}
		}, null, false, "document-open.png");

		// The true argument, where the show-account button passes false, marks Save as the area's
		// default button.
		buttons.addButton(I18N.tr("SettingsView.save"), new Action() {

			@Override
			public void handleAction(final Object context) throws ApplicationException {
				final int selected = SettingsView.this.getTabFolder().getSelectionIndex();
				// Index 0 is the GeneralSettingsTabGroup added first in addTabs, so its controller
				// saves without an account check. Every other tab must have an account, or only
				// the status-bar error is shown.
				if (selected == 0) {
					SettingsView.this.tabs.get(selected).getController().speichern();
				} else {
					final Konto account = SettingsView.this.tabs.get(selected).getAccount();
					if (null == account) {
						final String msg = I18N.tr("SettingsController.noAccountSelected");
						final StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
						Application.getMessagingFactory().sendMessage(msgUser);
					} else {
						SettingsView.this.tabs.get(selected).getController().speichern();
					}
				}

			}
		}, null, true, "document-save.png");
		// Painted after addTabs has created the folder, so the buttons sit below the tabs in the
		// same parent.
		buttons.paint(this.getParent());
	}

	/**
	 * Disposes any existing tab controls before adding new ones, so a second bind does not stack
	 * duplicate tabs. The add order fixes each group's tab index, which the button actions depend
	 * on.
	 */
	private void addTabs() {
		final Control[] oldTabs = this.getTabFolder().getChildren();
		for (final Control tab : oldTabs) {
			tab.dispose();
		}
		// Cleared together with the disposed controls, so list index i keeps pointing at folder
		// tab i.
		this.tabs.clear();
		this.tabs.add(new GeneralSettingsTabGroup(this.getTabFolder()));
		this.tabs.add(new BshSettingsTabGroup(this.getTabFolder()));
		this.tabs.add(new SantanderSettingsTabGroup(this.getTabFolder()));
		this.tabs.add(new TargoBankSettingsTabGroup(this.getTabFolder()));
		this.tabs.add(new BosSettingsTabGroup(this.getTabFolder()));
		this.tabs.add(new AktienSettingsTabGroup(this.getTabFolder()));
	}

	/**
	 * Lazily creates the folder on the view's parent. FILL_BOTH lets it take the space the layout
	 * leaves over.
	 */
	private TabFolder getTabFolder() {
		if (null == this.folder) {
			this.folder = new TabFolder(this.getParent(), SWT.NONE);
			this.folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		return this.folder;
	}

}
