/*
 * Builds the shared part of an account creation form: owner, description and comment fields plus a
 * create button and a cancel button, with subclasses adding their own checks through prepareData.
 * Pressing create copies the three fields into a fresh CreateInfo, marks an empty owner, runs
 * prepareData, and closes only when both checks pass; getData then hands that CreateInfo back as
 * the dialog result. Cancel throws OperationCanceledException instead of producing data.
 */
package de.bravenor.mahoe.assistant;

import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.Action;
import de.willuhn.jameica.gui.dialogs.AbstractDialog;
import de.willuhn.jameica.gui.input.TextAreaInput;
import de.willuhn.jameica.gui.input.TextInput;
import de.willuhn.jameica.gui.parts.ButtonArea;
import de.willuhn.jameica.gui.util.Container;
import de.willuhn.jameica.gui.util.SimpleContainer;
import de.willuhn.jameica.system.OperationCanceledException;
import de.willuhn.util.ApplicationException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Composite;

/**
 * Dialog base class for creating a new account.
 * 
 */
public abstract class AbstractCreateAccountDialog<T extends CreateInfo>
		extends AbstractDialog<T>
{
	protected transient TextInput accOwner;
	protected transient TextInput accDescription;
	protected transient TextAreaInput accComment;

	/**
	 * Stays null until the create button is pressed; each press replaces it with a new object, so
	 * entries from an earlier press never carry over.
	 */
	private CreateInfo info;
	protected transient Container container;
	protected T data;

	/**
	 * Standard constructor.
	 */
	protected AbstractCreateAccountDialog()
	{
		super(POSITION_CENTER);
		setSize(550, 400);
	}

	/**
	 * Gets data entered by user.
	 * 
	 * @return data as entered by user.
	 */
	@Override
	protected T getData()
	{
		return (T) info;
	}

	protected void paint(Composite parent)
	{
		container = new SimpleContainer(parent, true, 2);

		accOwner = new TextInput("", 20, "Kontoinhaber");
		// Starts with an empty comment; the create action later puts the mandatory-field message
		// here or clears it again.
		accOwner.setComment("");
		accOwner.setMandatory(true);
		accDescription = new TextInput("", 60, "Beschreibung");
		accComment = new TextAreaInput("", 100);

		container.addLabelPair(
				I18N.tr("AbstractCreateAccountDialog.accountOwner"), accOwner);
		container.addLabelPair(
				I18N.tr("AbstractCreateAccountDialog.description"),
				accDescription);
		container
				.addLabelPair(I18N.tr("AbstractCreateAccountDialog.comment"),
						accComment);

		ButtonArea buttons = new ButtonArea();

		buttons.addButton(
				I18N.tr("AbstractCreateAccountDialog.createAccountBtn"),
				new Action()
				{
					@Override
					public void handleAction(Object context)
							throws ApplicationException
					{
						boolean dataOk = true;

						info = new CreateInfo();
						info.setOwner((String) accOwner.getValue());
						info.setDescription((String) accDescription.getValue());
						info.setComment((String) accComment.getValue());

						// StringUtils.isEmpty treats both null and an empty string as missing, so
						// an empty owner blocks closing; the message stays until a later press
						// with an owner clears it.
						if (StringUtils.isEmpty(info.getOwner()))
						{
							dataOk = false;
							accOwner.setComment(I18N
									.tr("AbstractCreateAccountDialog.accountOwnerMandatory"));
						}
						else
						{
							accOwner.setComment("");
						}

						// prepareData is called first so it runs on every press even when the
						// owner is missing, letting subclasses flag their own fields in the same
						// pass; writing dataOk first would short-circuit and skip it.
						dataOk = prepareData() && dataOk;

						if (dataOk)
						{
							close();
						}
					}
				}, null, true, "document-save.png");

		buttons.addButton(I18N.tr("_cancel"), new Action()
		{
			@Override
			public void handleAction(Object context)
					throws ApplicationException
			{
				throw new OperationCanceledException();
			}
		}, null, false, "process-stop.png");

		SimpleContainer containerButons = new SimpleContainer(parent, true, 2);
		containerButons.addButtonArea(buttons);
	}

	protected abstract boolean prepareData();

}
