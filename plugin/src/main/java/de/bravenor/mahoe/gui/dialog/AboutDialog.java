/*
 * Shows an about dialog for the plugin. The constructor looks the plugin up through Jameica's
 * plugin loader to put its manifest version into the panel text. paint then lays out a
 * right-aligned picture, followed by a labelled group that holds rich form text and a close
 * button. The form text is markup for FormTextPart that mixes translated labels with the
 * manifest's version, build number and build date.
 */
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
 * Generates a simple about dialog including some text information and a picture found in the bundle.
 */
public class AboutDialog extends AbstractDialog<Object> {
	/**
	 * Creates the about dialog at the given position.
	 */
	public AboutDialog(final int position) {
		super(position);
		// The plugin instance is fetched only to read its manifest; the cast to AbstractPlugin
		// gives access to getManifest.
		final AbstractPlugin plugin = ((AbstractPlugin)Application.getPluginLoader().getPlugin(MahoeMain.class));
		setTitle(I18N.tr("AboutDialog.about"));
		// The version is passed as a translation parameter so the translated panel text can embed
		// it.
		setPanelText(I18N.tr("AboutDialog.panelText", plugin.getManifest().getVersion().toString()));
	}

	/**
	 * @see de.willuhn.jameica.gui.dialogs.AbstractDialog#getData()
	 */
	@Override
	protected Object getData() {
		// The dialog collects no input, so its result is always null.
		return null;
	}

	/**
	 * @see de.willuhn.jameica.gui.dialogs.AbstractDialog#paint(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void paint(final Composite parent) throws RemoteException {
		final AbstractPlugin plugin = ((AbstractPlugin)Application.getPluginLoader().getPlugin(MahoeMain.class));

		final Container image = new SimpleContainer(parent, false, 2);
		final GridLayout glImage = new GridLayout();
		glImage.numColumns = 2;
		// An explicit two-column GridLayout is set so that the GridData given to the image label
		// below takes effect.
		image.getComposite().setLayout(glImage);
		final CLabel imageLabel = new CLabel(image.getComposite(), SWT.NONE);
		final GridData gdImage = new GridData();
		gdImage.grabExcessHorizontalSpace = true;
		gdImage.horizontalAlignment = SWT.RIGHT;
		// Spanning both columns and grabbing the spare width, together with right alignment,
		// pushes the picture to the right edge.
		gdImage.horizontalSpan = 2;
		imageLabel.setLayoutData(gdImage);
		imageLabel.setImage(SWTUtil.getImage("mahoe_300x220.png"));
		// CLabel margins are left, top, right and bottom in pixels: 20, 10, 20, 20.
		imageLabel.setMargins(20, 10, 20, 20);

		final Container container = new LabelGroup(parent, I18N.tr("AboutDialog.versionInfo"), true);

		// The text must stay inside the form and p tags that FormTextPart renders. The capacity of
		// 300 is only a starting size, and the builder grows past it. The manifest values are
		// appended through their string form.
		final StringBuilder formString = new StringBuilder(300)
				.append("<form><p><b>").append(I18N.tr("AboutDialog.appTitel")).append("</b></p>")
				.append("<p>").append(I18N.tr("AboutDialog.lisence"))
					.append(" [<a href=\"https://joinup.ec.europa.eu/community/eupl/og_page/european-union-public-licence-eupl-v11\">EUPL</a>]")
					.append("<br/>")
					.append(I18N.tr("AboutDialog.copyright"))
					.append(" Jane Doe<br />")
					.append("[<a href=\"mailto:maintainer@plugin.example\">maintainer@plugin.example</a>]")
					.append("<br/>")
					.append(I18N.tr("AboutDialog.swVersion"))
					.append(' ')
					.append(plugin.getManifest().getVersion())
					.append("<br/>Build: ")
					.append(plugin.getManifest().getBuildnumber())
					.append(" [")
					.append(I18N.tr("AboutDialog.date"))
					.append(' ')
					.append(plugin.getManifest().getBuildDate())
					.append("]")
				.append("<br/>")
				.append("</p></form>");

		final FormTextPart text = new FormTextPart();
		text.setText(formString.toString());
		container.addPart(text);

		final ButtonArea buttons = new ButtonArea();
		// The action only closes the dialog. The trailing true marks this as the default button,
		// and the last argument names its icon.
		buttons.addButton(I18N.tr("AboutDialog.close"), new Action() {
			@Override
			public void handleAction(final Object context) throws ApplicationException {
				close();
			}
		}, null, true, "window-close.png");
		container.addButtonArea(buttons);

		// The width is left to SWT's computed default, while the height is fixed at 520 pixels.
		setSize(SWT.DEFAULT, 520);
	}
}
