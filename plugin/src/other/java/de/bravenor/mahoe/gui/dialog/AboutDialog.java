package de.bravenor.mahoe.gui.dialog;

import de.bravenor.mahoe.MahoeMain;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.Action;
import de.willuhn.jameica.gui.dialogs.AbstractDialog;
import de.willuhn.jameica.gui.parts.ButtonArea;
import de.willuhn.jameica.gui.parts.FormTextPart;
import de.willuhn.jameica.gui.util.Container;
import de.willuhn.jameica.gui.util.LabelGroup;
import de.willuhn.jameica.gui.util.SWTUtil;
import de.willuhn.jameica.gui.util.SimpleContainer;
import de.willuhn.jameica.plugin.AbstractPlugin;
import de.willuhn.jameica.system.Application;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * About dialog with program version and application logo.
 */
public class AboutDialog extends AbstractDialog<Object> {

	/**
	 * The about dialog for plugin.
	 *
	 * @param position position of the dialog
	 */
	public AboutDialog(int position) {
		super(position);

		// Get Plugin
		final AbstractPlugin plugin = (AbstractPlugin) Application.getPluginLoader().getPlugin(MahoeMain.class);

		// Settings
		setTitle(I18N.tr("AboutDialog.about"));
		// The version comes from the manifest of the plugin found for MahoeMain, and the cast to
		// AbstractPlugin assumes the loader returns that type.
		setPanelText(I18N.tr("AboutDialog.panelText", plugin.getManifest().getVersion().toString()));
	}

	@Override
	protected Object getData() {
		// Returns null because the dialog only displays information and produces no result.
		return null;
	}

	@Override
	protected void paint(Composite parent) throws RemoteException {
		// Get Plugin
		final AbstractPlugin plugin = (AbstractPlugin) Application.getPluginLoader().getPlugin(MahoeMain.class);

		// Layout
		final Container image = new SimpleContainer(parent, false, 2);
		final GridLayout glImage = new GridLayout();
		glImage.numColumns = 2;
		image.getComposite().setLayout(glImage);

		// Image
		final CLabel imageLabel = new CLabel(image.getComposite(), SWT.NONE);
		final GridData gdImage = new GridData();
		gdImage.grabExcessHorizontalSpace = true;
		gdImage.horizontalAlignment = GridData.END;
		// Spanning both grid columns with END alignment and grabbing the excess width pushes the
		// logo to the right edge of its row.
		gdImage.horizontalSpan = 2;
		imageLabel.setImage(SWTUtil.getImage("mahoe_300x220.png"));
		imageLabel.setMargins(20, 10, 20, 20);
		imageLabel.setLayoutData(gdImage);

		// Version info
		final Container container = new LabelGroup(parent, I18N.tr("AboutDialog.versionInfo"), true);

		// Builds markup for FormTextPart, which expects the text inside a form tag; 300 is only
		// the initial buffer capacity, and the builder grows past it as needed.
		final StringBuilder formString = new StringBuilder(300)
				.append("<form><p><b>").append(I18N.tr("AboutDialog.appTitel")).append("</b></p>")
					// License and copyright
					.append("<p>").append(I18N.tr("AboutDialog.lisence")).append(" [<a href=\"https://joinup.ec.europa.eu/community/eupl/og_page/european-union-public-licence-eupl-v11\">EUPL</a>]<br/>")
					.append(I18N.tr("AboutDialog.copyright")).append(" Max Mustermann<br />[<a href=\"mailto:contact@author.example\">contact@author.example</a>]<br/>")
					// Programm version
					.append(I18N.tr("AboutDialog.swVersion")).append(" ").append(plugin.getManifest().getVersion()).append("<br/>")
					.append("Build: ").append(plugin.getManifest().getBuildnumber()).append(" [").append(I18N.tr("AboutDialog.date")).append(" ").append(plugin.getManifest().getBuildDate()).append("]<br/>")
					.append("</p>")
				.append("</form>");
		final FormTextPart text = new FormTextPart();
		text.setText(formString.toString());
		container.addPart(text);

		// Buttons
		final ButtonArea buttons = new ButtonArea();
		// The true argument marks this as the default button, and it shows the window-close icon;
		// its action just closes the dialog.
		buttons.addButton(I18N.tr("AboutDialog.close"), new Action() {

			@Override
			public void handleAction(Object context) throws ApplicationException {
				close();
			}
		}, null, true, "window-close.png");
		container.addButtonArea(buttons);

		// Set size of dialog
		setSize(-1, 520);
	}

}
