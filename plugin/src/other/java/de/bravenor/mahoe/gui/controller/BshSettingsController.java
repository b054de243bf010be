package de.bravenor.mahoe.gui.controller;

import de.bravenor.mahoe.banks.bsh.assistant.BshCreateInfo;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.jameica.gui.input.CheckboxInput;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.util.Locale;

import org.eclipse.swt.widgets.Event;

/**
 * Steuert den Dialog mit den Konto-Einstellungen.
 *
 */
public class BshSettingsController extends AbstractSettingsController<BshCreateInfo>
        implements SettingsController
{
	/**
	 * Ob das HBCI-Passwort immer nachgefragt werden soll.
	 */
	private transient CheckboxInput		alwaysAskForPW;
	/**
	 * Ob das HBCI-Passwort fuer Debug-Ausgaben angezeigt werden soll.
	 */
	private transient CheckboxInput		debugShowPW;


	/**
	 * Standardkonstruktor. Zeigt nur Konten mit der Bankleitzahl 62220000.
	 */
	public BshSettingsController()
	{
		// Wir geben hier die Bankleitzahl als Parameter mit, damit in den
		// Settings nur Konten dieser Bank angeboten werden
		super("62220000", new BshCreateInfo());
	}

	/**
	 * Liefert die Checkbox, ob das Passwort immer nachgefragt werden soll.
	 * 
	 * @return Checkbox, ob das Passwort immer nachgefragt werden soll.
	 */
	public CheckboxInput getAlwaysAskForPW()
	{
		if (alwaysAskForPW == null)
		{
			// ktoInfo is never null here; the constructor always supplies it.
			Logger.debug("alwaysAskForPW: " + ktoInfo.isAlwaysAskForPW());
			alwaysAskForPW = new CheckboxInput(ktoInfo.isAlwaysAskForPW());
		}
		return alwaysAskForPW;
	}

	/**
	 * Liefert die Checkbox, ob das Passwort fuer die Debug-Ausgaben angezeigt werden soll.
	 * 
	 * @return Checkbox, ob das Passwort fuer die Debug-Ausgaben angezeigt werden soll.
	 */
	public CheckboxInput getDebugShowPW()
	{
		if (debugShowPW == null)
		{
			Logger.debug("debugShowPW: " + ktoInfo.isDebugShowPW());
			debugShowPW = new CheckboxInput(ktoInfo.isDebugShowPW());
		}
		return debugShowPW;
	}

	/**
	 * Speichert die Einstellungen.
	 * 
	 * @see de.bravenor.mahoe.gui.controller.SettingsController#speichern()
	 */
	@Override
	public void speichern()
	{
		// Hole Konto.
		final Konto konto = (Konto) getKonto().getValue();

		// Informationen Uebernehmen
		ktoInfo.setAlwaysAskForPW((Boolean) getAlwaysAskForPW().getValue());
		// UI values go into ktoInfo first, then into the account metadata as yes/no strings. The
		// metadata keys must match those read in handleAccountChanged.
		ktoInfo.setDebugShowPW((Boolean) getDebugShowPW().getValue());

		try
		{
			// Setze Settings fuer das Konto.
			final String alwaysAsk = Utils.getYesNoStringFromBoolean(ktoInfo.isAlwaysAskForPW());
			konto.setMeta("Passwort immer nachfragen", alwaysAsk);

			final String debugShow = Utils.getYesNoStringFromBoolean(ktoInfo.isDebugShowPW());
			konto.setMeta("Passwort anzeigen", debugShow);
		}
		catch (RemoteException e)
		{
			Logger.error(I18N.tr("SantanderSettingsController.saveSettingsFailedLog"), e);

			// Etwas Allgemeines als Nachricht anzeigen
			final String msg = I18N.tr("SantanderSettingsController.saveSettingsFailedMsg");
			final StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
			Application.getMessagingFactory().sendMessage(msgUser);
		}
	}

	@Override
	protected void handleAccountChanged(final Event event)
	{
		// Reads the field directly because this runs from inside the first getKonto() call.
		final Konto konto = (Konto) account.getValue();
		
		// By default - no comment, no description, no customer number, no owner
		ktoInfo.setComment( "" );
		ktoInfo.setDescription( "" );
		ktoInfo.setKdNummer( "" );
		ktoInfo.setOwner( "" );

		// Follwoing settings for account only
		try
		{
			if (konto == null)
			{
				// Without an account, both password options are off.
				ktoInfo.setAlwaysAskForPW(false);
				ktoInfo.setDebugShowPW(false);
			}
			else
			{
				// A missing entry counts as "NEIN". Upper-casing with the German locale makes
				// "nein" and "Nein" read the same.
				ktoInfo.setAlwaysAskForPW( Utils.getBooleanFromYesNoString( 
						konto.getMeta("Passwort immer nachfragen","NEIN").toUpperCase(Locale.GERMAN)));
				ktoInfo.setDebugShowPW( Utils.getBooleanFromYesNoString( 
						konto.getMeta("Passwort anzeigen", "NEIN").toUpperCase(Locale.GERMAN)));
			}

			// The checkboxes are updated after ktoInfo, so the UI shows the loaded values.
			getAlwaysAskForPW().setValue(ktoInfo.isAlwaysAskForPW());
			getDebugShowPW().setValue(ktoInfo.isDebugShowPW());
		}
		catch (RemoteException e)
		{
			final String msg = I18N.tr("BshSettingsController.readAccountSettingsFailed");
			Logger.error(msg, e);

			// Etwas Allgemeines als Nachricht anzeigen
			final StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
			Application.getMessagingFactory().sendMessage(msgUser);
		}
	}
}
