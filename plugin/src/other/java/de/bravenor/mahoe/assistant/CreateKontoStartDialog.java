/*
 * Dialog that lists each supported bank as a radio button and returns the chosen bank code. paint
 * builds one RadioInput per key of getBlzSupported(), labels it with the mapped name, preselects
 * one and registers the dialog as a mouse listener on each. Either the start button or a
 * double-click stores the selected group value in choosen and closes the dialog. getData returns
 * that value, and cancel throws OperationCanceledException.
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
import de.willuhn.util.ApplicationException;

import java.util.Set;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;

public class CreateKontoStartDialog extends AbstractDialog<String> implements MouseListener
{

	private static final String RADIO_GROUP_ID = "banks";

	/**
	 * Stays null until a start click or double-click, so closing the dialog any other way yields
	 * null.
	 */
	private transient String choosen;
	
	public CreateKontoStartDialog()
	{
		super(POSITION_CENTER);
		
		setTitle(I18N.tr("CreateKontoStartDialog.dialogTitle"));
		setSize(550, 400);
	}

	@Override
	public void mouseDoubleClick(MouseEvent event)
	{
		// The value is read from the radio group's selection, not from the control that raised the
		// event.
		choosen = (String) RadioInput.getValue(RADIO_GROUP_ID);
		close();
	}

	@Override
	public void mouseDown(MouseEvent event)
	{
		
	}

	@Override
	public void mouseUp(MouseEvent event)
	{
		
	}
	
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
		container.addText(I18N.tr("CreateKontoStartDialog.chooseAccountText"), true);
		
		Set<String> blzs = MahoeSynchronizeBackend.getBlzSupported().keySet();
		
        for (String blz : blzs)
        {
            RadioInput input = new RadioInput(RADIO_GROUP_ID, blz);

            input.setName((String) MahoeSynchronizeBackend.getBlzSupported().get(blz));
            
            container.addRadioInput(input, "");
            input.getControl().addMouseListener(this);
        }
        
		// iterator().next() throws NoSuchElementException when no bank is supported; which bank is
		// preselected follows the key set's iteration order.
		RadioInput.select(RADIO_GROUP_ID, blzs.iterator().next());
		
		ButtonArea buttons = new ButtonArea();

		buttons.addButton(I18N.tr("CreateKontoStartDialog.startAssistentBtn"), new Action(){

			@Override
			public void handleAction(Object context) throws ApplicationException
			{
				choosen = (String) RadioInput.getValue(RADIO_GROUP_ID);
				close();
			}
			
		}, null, true, "document-save.png");
		
		buttons.addButton(I18N.tr("CreateKontoStartDialog.cancelBtn"), new Action(){

			@Override
			public void handleAction(Object context) throws ApplicationException
			{
				throw new OperationCanceledException();
			}
			
		}, null, false, "process-stop.png");
		
		container.addButtonArea(buttons);
	}
}
