/*
 * Base dialog that collects owner, description and comment for a new account and returns them as a
 * CreateInfo. paint lays out the three inputs and two buttons. The create action fills a fresh
 * CreateInfo, checks the owner and calls the subclass's prepareData, and closes only when both
 * checks pass. getData then hands that CreateInfo back as the dialog's result, while the cancel
 * button throws OperationCanceledException.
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
 * The dialog for entering the account data.
 * 
 *
 * @param <T> CreateInfo
 */
public abstract class AbstractCreateAccountDialog<T extends CreateInfo> extends AbstractDialog<T>
{
	protected transient TextInput accOwner; 
	protected transient TextInput accDescription;
	protected transient TextAreaInput accComment;
	
	/**
	 * Replaced on every create click, so each attempt starts from the current field values.
	 */
	private CreateInfo info;
	protected transient Container container;

	protected T data;
	
	public AbstractCreateAccountDialog()
	{
		super(POSITION_CENTER);
		setSize(550, 400);
	}

	@Override
	protected void paint(Composite parent)
	{
		container = new SimpleContainer(parent, true, 2);

		accOwner = new TextInput("", 20, "Kontoinhaber");
		accOwner.setComment("");
		// The empty comment is the slot later used for the mandatory-owner hint.
		accOwner.setMandatory(true);
		
		accDescription = new TextInput("", 60, "Beschreibung");
		accComment = new TextAreaInput("", 100);
		
		container.addLabelPair(I18N.tr("AbstractCreateAccountDialog.accountOwner"), accOwner);
		container.addLabelPair(I18N.tr("AbstractCreateAccountDialog.description"), accDescription);
		container.addLabelPair(I18N.tr("AbstractCreateAccountDialog.comment"), accComment);
		
		ButtonArea buttons = new ButtonArea();
		buttons.addButton(I18N.tr("AbstractCreateAccountDialog.createAccountBtn"), new Action(){
			@Override
			public void handleAction(Object context) throws ApplicationException
			{
				boolean dataOk = true;
				
				info = new CreateInfo();
				info.setOwner((String) accOwner.getValue());
				info.setDescription((String) accDescription.getValue());
				info.setComment((String) accComment.getValue());
				
				// StringUtils.isEmpty counts both null and "" as missing, so either shows the
				// hint; text made only of spaces passes.
				if(StringUtils.isEmpty(info.getOwner()))
				{
					dataOk = false;
					accOwner.setComment(I18N.tr("AbstractCreateAccountDialog.accountOwnerMandatory"));
				}
				else
				{
					accOwner.setComment("");
				}
				
				// prepareData is called before the && so subclass checks and their hints run even
				// when the owner check already failed.
				dataOk = prepareData() && dataOk;
				
				if (dataOk)
				{
					close();
				}
			}
		}, null, true, "document-save.png");
		buttons.addButton(I18N.tr("_cancel"), new Action(){
			@Override
			public void handleAction(Object context) throws ApplicationException
			{
				// Cancellation is signalled by throwing OperationCanceledException rather than
				// closing with data; the assistant's createAccount passes that exception on
				// unchanged.
				throw new OperationCanceledException();
			}
		}, null, false, "process-stop.png");
		
		SimpleContainer containerButons = new SimpleContainer(parent, true, 2);
		containerButons.addButtonArea(buttons);
	}

	protected abstract boolean prepareData();
	
	@Override
	protected T getData()
	{	
		// Returns the CreateInfo from the last create click, or null if no click built one.
		return (T) info;
	}
}
