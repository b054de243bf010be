/*
 * Lets the user pick one of the supported banks and returns its bank code as the dialog result.
 * paint adds one radio button per code from MahoeSynchronizeBackend.getBlzSupported, labelled with
 * the bank name and all in one group, and preselects the first. The start button or a double click
 * on a radio copies the group's current value into choosen and closes; getData returns that field.
 */
package de.bravenor.mahoe.assistant;

import de.bravenor.mahoe.MahoeSynchronizeBackend;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.Action;
import de.willuhn.jameica.gui.dialogs.AbstractDialog;
import de.willuhn.jameica.gui.input.RadioInput;
import de.willuhn.jameica.gui.parts.ButtonArea;
import de.willuhn.jameica.gui.util.SimpleContainer;
import de.willuhn.jameica.system.OperationCanceledException;
import de.willuhn.logging.Logger;
import de.willuhn.util.ApplicationException;

import java.util.Set;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Dialog to choose one of the supported banks.
 * 
 */
public class CreateKontoStartDialog extends AbstractDialog<String> implements
		MouseListener
{
	private static final String RADIO_GROUP_ID = "banks";
	/**
	 * Holds the chosen code; it stays null unless the start button or a double click set it before
	 * closing.
	 */
	private transient String choosen;

	/**
	 * Standard constructor.
	 */
	public CreateKontoStartDialog()
	{
		super(POSITION_CENTER);
		setTitle(I18N.tr("CreateKontoStartDialog.dialogTitle"));
		setSize(550, 400);
	}

	@Override
	public void mouseDoubleClick(MouseEvent event)
	{
		choosen = (String) RadioInput.getValue(RADIO_GROUP_ID);
		close();
	}

	/**
	 * Required by MouseListener; only double clicks trigger any action here.
	 */
	@Override
	public void mouseDown(MouseEvent event)
	{
	}

	@Override
	public void mouseUp(MouseEvent event)
	{
	}

	/**
	 * Gets data entered by user.
	 * 
	 * @return data as entered by user.
	 */
	@Override
	protected String getData()
	{
		return choosen;
	}

	@Override
	protected void paint(Composite parent)
	{
		SimpleContainer container = new SimpleContainer(parent, true, 2);

		container.addText(" ", true);
		container.addText(
				I18N.tr("CreateKontoStartDialog.chooseAccountText"),
				true);

		Set<String> blzs = MahoeSynchronizeBackend.getBlzSupported().keySet();
		Logger.debug("Number of BLZs: " + blzs.size());
		for (String blz : blzs)
		{
			RadioInput input = new RadioInput(RADIO_GROUP_ID, blz);
			input.setName(MahoeSynchronizeBackend.getBlzSupported().get(blz));
			container.addRadioInput(input, "");
			// The dialog registers itself on each radio so mouseDoubleClick works as a shortcut
			// for the start button.
			input.getControl().addMouseListener(this);
		}

		// Selects whichever code the key set yields first, so the map's ordering decides the
		// default; an empty set would make next throw NoSuchElementException.
		RadioInput.select(RADIO_GROUP_ID, blzs.iterator().next());

		// Buttons
		ButtonArea buttons = new ButtonArea();

		buttons.addButton(
				I18N.tr("CreateKontoStartDialog.startAssistentBtn"),
				new Action()
				{
					@Override
					public void handleAction(Object context)
							throws ApplicationException
					{
						choosen = (String) RadioInput
								.getValue(RADIO_GROUP_ID);
						close();
					}
				}, null, true, "document-save.png");
		buttons.addButton(I18N.tr("CreateKontoStartDialog.cancelBtn"), new Action()
		{
			@Override
			public void handleAction(Object context)
					throws ApplicationException
			{
				throw new OperationCanceledException();
			}
		}, null, false, "process-stop.png");

		container.addButtonArea(buttons);
	}

}
