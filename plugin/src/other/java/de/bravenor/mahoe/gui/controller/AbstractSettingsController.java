package de.bravenor.mahoe.gui.controller;

import de.bravenor.mahoe.assistant.CreateInfo;
import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.gui.AbstractControl;
import de.willuhn.jameica.gui.input.CheckboxInput;
import de.willuhn.jameica.gui.input.IntegerInput;
import de.willuhn.jameica.gui.input.TextInput;
import de.willuhn.jameica.hbci.gui.filter.KontoFilter;
import de.willuhn.jameica.hbci.gui.input.KontoInput;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.server.KontoauszugPdfUtil;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Standard Einstellungen fuer einen Banken-Controller, die abstrakte Komponenten (Konto) enthalten, falls nicht von
 * allen unterstuetzt.
 * 
 * @param <I>
 *            Information mit Kontodaten.
 */
public abstract class AbstractSettingsController<I extends CreateInfo> extends AbstractControl
        implements SettingsController
{
	/**
	 * Bietet Informationen zum Kontotyp, Herstellernotiz und so fort.
	 */
	protected final transient I					ktoInfo;
	/**
	 * Bietet eine Auswahlliste von Konten.
	 */
	protected transient KontoInput				account;

	/** 
	* Displays the account type. 
	*/
	private transient TextInput ktoType;
	
	/**
	 * Bankleitzahl, fuer welche es Konten zu zeigen gilt.
	 */
	private final transient String				blz;
	
	/**
	 * Checkbox, um einzustellen, ob PDFs gespeichert werden sollen.
	 */
	private transient CheckboxInput				savePDF;
	
	/**
	 * How many days back should be imported?
	 */
	protected transient IntegerInput				statementsMaxDaysBack;

	/**
	 * If true, the account type will be displayed.
	 */
	private boolean displayAccountType;
	
	/**
	 * If true, the account statements control will be displayed.
	 */
	private boolean displayAccountStatement = true;
	
	/**
	 * Standard Einstellungen, um ein Konto einzurichten.
	 * 
	 * @param blz
	 *            Bankleitzahl, fuer welche es Konten zu zeigen gilt.
	 * @param ktoInfo
	 *            Information mit Kontodaten.
	 */
	public AbstractSettingsController(final String blz, final I ktoInfo)
	{
		// No business object belongs to this control.
		super(null);
		// May be null (the stock controller passes null); the getters below then leave their
		// fields empty.
		this.ktoInfo = ktoInfo;
		this.blz = blz;
	}

	/**
	 * Erstellt eine Auswahlliste aller zu diesem Account anlegbaren Konten. Erlaubt nur jene Online-Konten, welche die
	 * BLZ dieses Controllers haben.
	 * 
	 * @return Auswahlliste an Konten.
	 */
	@Override
	public KontoInput getKonto()
	{
		// The account list is created only once
		if (account == null)
		{
			// If this fails, account stays null and null is returned, so the next call tries
			// again.
			try
			{
				final KontoFilter ktoFilter = new KontoFilter()
				{

					@Override
					public boolean accept(Konto konto) throws RemoteException
					{
						// Only online accounts whose bank code equals this controller's are
						// offered. A null or empty controller bank code matches no account.
						if (!KontoFilter.ONLINE.accept(konto))
						{
							return false;
						}

						final String blz = konto.getBLZ();
						return StringUtils.isNotEmpty(blz) && blz.equals(AbstractSettingsController.this.blz);
					}
				};
				// The list is assigned before the first handleAccountChanged call below, so
				// subclasses can read account from inside that call.
				this.account = new KontoInput(null, ktoFilter);
				this.account.addListener(new Listener()
				{
					@Override
					public void handleEvent(final Event event)
					{
						handleAccountChanged(event);
					}
				});
				
			}
			catch (RemoteException e)
			{
				final String msg = I18N.tr("SantanderSettingsController.createAccountListFailed");
				Logger.error(msg, e);

				// Etwas Allgemeines als Nachricht anzeigen
				final StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
				Application.getMessagingFactory().sendMessage(msgUser);
			}

			// Zum Erstaufruf die Aenderung in Konto ausloesen, um evtl. vorhandene
			// Eigenschaften anzuzeigen
			final Event event = new Event();
			// Synthetic selection for the first call only, so subclasses load settings for the
			// preselected account. It runs even when creating the list failed and is not sent
			// through the listener.
			event.type = SWT.Selection;
			handleAccountChanged(event);
		}

		return this.account;
	}
	
	/** 
	* A field displaying the account type.
	*/
	public TextInput getKontoTyp() {
		if (ktoType == null) {
			// Display only: disabled, and empty when there is no info or no account type.
			ktoType = new TextInput("" );
			ktoType.setEnabled( false );
			if (ktoInfo != null && ktoInfo.getAccountType() != null) {
				ktoType.setValue(ktoInfo.getAccountType().getName());
			}
		}
		return ktoType;
	}
	
	/**
	* Ob Kontoauszuege als PDFs gespeichert werden sollen oder nicht
	*/
	public CheckboxInput getSavePDF()
	{
		if (savePDF == null)
		{
			Logger.debug("savePDF: " + supportsStatements());
			// The value reflects supportsStatements() only when the checkbox is created; it is
			// display only. This call may create the account list.
			savePDF = new CheckboxInput(supportsStatements());
			savePDF.disable();
		}
		return savePDF;
	}

	/**
	 * How many days back should be imported at most? Taken from the account info, if present.
	 */
	public IntegerInput getStatementMaxDaysBack() {
		if (statementsMaxDaysBack == null) {
			statementsMaxDaysBack = new IntegerInput();
			// Without account info the field keeps no value.
			if (ktoInfo != null) {
				statementsMaxDaysBack.setValue(ktoInfo.getStatementsMaxDaysBack());
			}
			statementsMaxDaysBack.setComment("");
			statementsMaxDaysBack.setEnabled(false);
		}
		return statementsMaxDaysBack;
	}

	public boolean isDisplayAccountStatement() {
		return displayAccountStatement;
	}

	public boolean isDisplayAccountType() {
		return displayAccountType;
	}

	public void setDisplayAccountStatement(boolean displayAccountStatement)
	{
		this.displayAccountStatement = displayAccountStatement;
	}
	
	public void setDisplayAccountType(boolean displayAccountType) {
		this.displayAccountType = displayAccountType;
	}

	
	@Override
	public boolean supportsStatements()
	{
		// False while no account is selected.
		boolean isSupporting = false;

		final KontoInput kontoInput = getKonto();
		final Konto konto = kontoInput == null ? null : (Konto) kontoInput.getValue();
		if (konto != null)
		{
			
			isSupporting = KontoauszugPdfUtil.supported(konto);
		}

		return isSupporting;
	}

	/**
	 * Callback to handle changes to the user account list.
	 * @param event The event triggering the change.
	 */
	protected abstract void handleAccountChanged(final Event event);

}
