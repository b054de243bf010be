/*
 * Settings view that shows a folder with one tab per settings group, plus two buttons that act on
 * the selected tab. bind() sets the title, rebuilds the tabs and paints the buttons. The tabs list
 * is filled in the same order in which the groups add their tabs to the folder, so the folder's
 * selection index is used directly as an index into that list. The folder is created lazily on
 * first use.
 */
package de.bravenor.mahoe.gui.views;

import de.bravenor.mahoe.gui.controller.SettingsController;
import de.bravenor.mahoe.gui.utils.AktienSettingsTabGroup;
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
import de.willuhn.util.ApplicationException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;

public class SettingsView extends AbstractView
{
	/**
	 * Entry i belongs to the folder's i-th tab; addTabs keeps the two in step.
	 */
	private final transient List<SettingsTabGroup<SettingsController>> tabs = new ArrayList<>();
	private transient TabFolder folder;

	public void bind() throws Exception
	{
		GUI.getView().setTitle(I18N.tr("SettingsView.settings"));

		GridLayout grid = new GridLayout(2, false);
		grid.verticalSpacing = 10;

		addTabs();

		ButtonArea buttons = new ButtonArea();
		buttons.addButton(I18N.tr("SettingsView.showAccount"), new Action()
		{
			public void handleAction(Object context) throws ApplicationException
			{
				// A selection index of -1 means no tab is selected, and the action then does
				// nothing.
				int selected = getTabFolder().getSelectionIndex();
				if (selected >= 0)
				{
					Konto account = tabs.get(selected).getAccount();
					// Nothing opens when the selected tab's controller has no account.
					if (account != null)
						GUI.startView(KontoNew.class, account);
				}
			}
		}, null, false, "document-open.png");
		buttons.addButton(I18N.tr("SettingsView.save"), new Action()
		{
			public void handleAction(Object context) throws ApplicationException
			{
				int selected = getTabFolder().getSelectionIndex();
				if (selected >= 0)
				{
					// Only the selected tab's settings are saved; the other tabs are left
					// untouched.
					tabs.get(selected).getController().speichern();
				}
			}
		}, null, true, "document-save.png");
		buttons.paint(this.getParent());
	}

	private void addTabs()
	{
		// Tabs entfernen
		Control[] oldTabs = getTabFolder().getChildren();
		// Disposes widgets left over from an earlier bind and clears the list, so list indexes and
		// tab positions start at zero together.
		for (Control tab : oldTabs)
			tab.dispose();
		tabs.clear();

		// The add order fixes the tab order: the general tab is index 0 and the Aktien tab is
		// index 4.
		tabs.add(new GeneralSettingsTabGroup(getTabFolder()));
		tabs.add(new BshSettingsTabGroup(getTabFolder()));
		tabs.add(new SantanderSettingsTabGroup(getTabFolder()));
		tabs.add(new TargoBankSettingsTabGroup(getTabFolder()));
		tabs.add(new AktienSettingsTabGroup(getTabFolder()));
	}

	private TabFolder getTabFolder()
	{
		// Created only once and set to fill the parent's layout in both directions.
		if (folder == null)
		{
			folder = new TabFolder(getParent(), SWT.NONE);
			folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		return folder;
	}
}
