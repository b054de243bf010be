/*
 * Keeps a stay-logged-in flag and a statement download period for the selected Konto as meta
 * entries. On each selection, handleAccountChanged loads the metas into the inherited ktoInfo and
 * pushes them into the inputs. speichern reads the inputs back, validates the period, and writes
 * the metas only if an account is selected. An empty period field is encoded as -1, which
 * validateData rejects.
 */
package de.bravenor.mahoe.gui.controller;

import de.bravenor.mahoe.banks.targobank.assistant.TargoBankCreateInfo;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.jameica.gui.input.CheckboxInput;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * Control Klasse für Targo Bank Kontotyp Einstellungen
 */
public class TargoBankSettingsController extends AbstractSettingsController<TargoBankCreateInfo>
{
	/** Eigenschaften CheckboxInputs */
	private CheckboxInput stayLoggedIn;

	/**
	 * ct.
	 */
	public TargoBankSettingsController()
	{
		// Passes a fixed code string and a fresh create-info object to the superclass, then blanks
		// the text fields and leaves the account type null.
		super("30020900", new TargoBankCreateInfo());

		ktoInfo.setComment("");
		ktoInfo.setDescription("");
		ktoInfo.setAccountType(null);
		ktoInfo.setLogin("");
		ktoInfo.setOwner("");
	}

	/**
	 * Liefert ein Input-Feld fuer das Pflichtfeld "Angemeldet bleiben".
	 * 
	 * @return Input-Feld.
	 */
	public CheckboxInput getStayLoggedIn()
	{
		// The checkbox is built once from ktoInfo; later changes come through setValue in
		// handleAccountChanged.
		if (stayLoggedIn == null)
		{
			Logger.debug("stayLoggedIn: " + ktoInfo.isStayLoggedIn());
			stayLoggedIn = new CheckboxInput(ktoInfo.isStayLoggedIn());
		}
		return stayLoggedIn;
	}

	
	/**
	 * Speichern den aktuellen Wert des Feldes
	 * 
	 * @see de.bravenor.mahoe.gui.controller.AbstractSettingsController#speichern()
	 */
	@Override
	public void speichern()
	{
		// An empty period field becomes -1 so that validateData rejects it. For example, a blank
		// field gives -1, an error message appears, and no meta is written.
		if (statementsMaxDaysBack.getValue() == null)
		{
			ktoInfo.setStatementsMaxDaysBack(-1);
		}
		else
		{
			ktoInfo.setStatementsMaxDaysBack((Integer) statementsMaxDaysBack.getValue());
		}
		ktoInfo.setStayLoggedIn((Boolean) getStayLoggedIn().getValue());

		Boolean testsOK = validateData();
		if (testsOK)
		{
			Konto konto = (Konto) getKonto().getValue();
			// With no account selected, an error is posted and nothing is saved; ktoInfo still
			// keeps the values read above.
			if (konto == null)
			{
				String msg = I18N.tr("SettingsController.saveSettingsFailedMsg");
				Application.getMessagingFactory().sendMessage(new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR));
				return;
			}
			try
			{
				/** Nur diese Metas sind für alle benötigt */
				String downloadPeriod = Integer.toString(ktoInfo.getStatementsMaxDaysBack());
				// handleAccountChanged reads these keys back with defaults of "90" and "NEIN".
				konto.setMeta("Abrufzeitraum Kontoauszuege", downloadPeriod);
				konto.setMeta("Angemeldet bleiben", Utils.getYesNoStringFromBoolean(ktoInfo.isStayLoggedIn()));

				String msg = I18N.tr("SettingsController.settingsSaved");
				Logger.info(msg);
				StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_INFO);
				Application.getMessagingFactory().sendMessage(msgUser);
			}
			catch (RemoteException e)
			{
				/** Konto konnte nicht gespeichert werden */
				Logger.error(I18N.tr("SettingsController.saveSettingsFailedLog"), e);

				String msg = I18N.tr("SettingsController.saveSettingsFailedMsg");
				StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
				Application.getMessagingFactory().sendMessage(msgUser);
			}
		}
	}

	/**
	 * Bei Änderungen der Kontonummer
	 * 
	 * @see de.bravenor.mahoe.gui.controller.AbstractSettingsController#handleAccountChanged(org.eclipse.swt.widgets.Event)
	 */
	@Override
	protected void handleAccountChanged(Event event)
	{
		// Only selection events reload the page; all other event types are ignored.
		if (event.type != SWT.Selection)
		{
			return;
		}

		Konto konto = (Konto) account.getValue();

		ktoInfo.setComment("");
		ktoInfo.setDescription("");
		ktoInfo.setLogin("");
		ktoInfo.setOwner("");

		// For a null account only the text fields are cleared, so the period and the flag keep
		// their previous values in ktoInfo and in the inputs.
		if (konto != null)
		{
			try
			{
				// If the meta is missing, the period defaults to 90 days.
				int statmMaxDaysBack = Integer.parseInt(konto.getMeta("Abrufzeitraum Kontoauszuege", "90"));
				ktoInfo.setStatementsMaxDaysBack(statmMaxDaysBack);
				ktoInfo.setStayLoggedIn(Utils.getBooleanFromYesNoString(konto.getMeta("Angemeldet bleiben", "NEIN")
				    .toUpperCase(Locale.GERMAN)));
			}
			catch (RemoteException e)
			{
				String msg = I18N.tr("SettingsController.readAccountSettingsFailed");
				Logger.error(msg, e);

				StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
				Application.getMessagingFactory().sendMessage(msgUser);
			}
		}

		getStayLoggedIn().setValue(ktoInfo.isStayLoggedIn());
		// The save-PDF box mirrors supportsStatements(); when statements are not supported, the
		// period is forced to 0 and locked.
		getSavePDF().setValue(supportsStatements());

		if (supportsStatements())
		{
			getStatementMaxDaysBack().setValue(ktoInfo.getStatementsMaxDaysBack());
			getStatementMaxDaysBack().enable();
		}
		else
		{
			getStatementMaxDaysBack().setValue(0);
			getStatementMaxDaysBack().disable();
		}
	}

	/**
	 * Prüft die Pflichtfelder und zeigt die Fehler in eigenschaftliche Masken an
	 * 
	 * @return true oder false
	 */
	private boolean validateData()
	{
		boolean testsOK = true;

		// Zero passes; only negative values, such as the -1 set for an empty field, fail.
		if (ktoInfo.getStatementsMaxDaysBack() < 0)
		{
			/** Download-Zeitraum nicht gesetzt */
			String msg = I18N.tr("SettingsController.downloadRangeNotGivenMsg");
			StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
			Application.getMessagingFactory().sendMessage(msgUser);
			// Besides the status bar message, the period field itself gets a hint comment.
			statementsMaxDaysBack.setComment(I18N.tr("SettingsController.downloadRangeNotGivenComment"));
			testsOK = false;
		}
		return testsOK;
	}
}
