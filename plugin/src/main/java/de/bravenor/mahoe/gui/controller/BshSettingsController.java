/*
 * Keeps two yes/no password options for the selected Jameica Konto, stored as meta entries on that
 * account. When the account selection changes, handleAccountChanged reads the metas into the
 * inherited ktoInfo and pushes them into two lazily created checkboxes. speichern goes the other
 * way: it copies the checkbox values into ktoInfo and writes them back as yes/no strings. Read and
 * write failures are logged and shown as a status bar error.
 */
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
 * Control klasse für BSH eintrag
 * 
 */
public class BshSettingsController extends AbstractSettingsController<BshCreateInfo> implements SettingsController
{
	/** Eigenschaften CheckboxInputs */
	private transient CheckboxInput alwaysAskForPW;

	private transient CheckboxInput debugShowPW;

	/**
	 * ct.
	 */
	public BshSettingsController()
	{
		// Passes a fixed code string and a fresh create-info object to the superclass, which keeps
		// the object as ktoInfo, the state shared by every method here.
		super("62220000", new BshCreateInfo());
	}

	/**
	 * Liefert ein Input-Feld fuer das Pflichtfeld "Passwort immer nachfragen".
	 * 
	 * @return Input-Feld.
	 */
	public CheckboxInput getAlwaysAskForPW()
	{
		// The checkbox is built once and then reused, so its first state comes from ktoInfo at
		// that moment; later account changes update it through setValue.
		if (alwaysAskForPW == null)
		{
			Logger.debug("alwaysAskForPW: " + ktoInfo.isAlwaysAskForPW());
			alwaysAskForPW = new CheckboxInput(ktoInfo.isAlwaysAskForPW());
		}
		return alwaysAskForPW;
	}

	/**
	 * Liefert ein Input-Feld für das Pflichtfeld "Passwort anzeigen".
	 * 
	 * @return Input-Feld.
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
	 * @see de.bravenor.mahoe.gui.controller.AbstractSettingsController#speichern()
	 */
	@Override
	public void speichern()
	{
		// The flags are copied from the checkboxes into ktoInfo first and then written from
		// ktoInfo, so the metas and ktoInfo hold the same values.
		Konto konto = (Konto) getKonto().getValue();

		ktoInfo.setAlwaysAskForPW((Boolean) getAlwaysAskForPW().getValue());
		ktoInfo.setDebugShowPW((Boolean) getDebugShowPW().getValue());
		try
		{
			// Metas are strings, so each flag is converted with Utils.getYesNoStringFromBoolean;
			// handleAccountChanged reads the same keys back.
			String alwaysAsk = Utils.getYesNoStringFromBoolean(ktoInfo.isAlwaysAskForPW());
			konto.setMeta("Passwort immer nachfragen", alwaysAsk);
			String debugShow = Utils.getYesNoStringFromBoolean(ktoInfo.isDebugShowPW());
			konto.setMeta("Passwort anzeigen", debugShow);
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

	/**
	 * @see de.bravenor.mahoe.gui.controller.AbstractSettingsController#handleAccountChanged(org.eclipse.swt.widgets.Event)
	 */
	@Override
	protected void handleAccountChanged(Event event)
	{
		// Unlike the other controllers in this package, no event-type filter is applied, so any
		// event that reaches this method reloads the values.
		Konto konto = (Konto) account.getValue();

		// The text fields are cleared on every change so that values from the previously selected
		// account do not carry over.
		ktoInfo.setComment("");
		ktoInfo.setDescription("");
		ktoInfo.setKdNummer("");
		ktoInfo.setOwner("");

		try
		{
			/**
			 * Wenn Konto Null ist, Werte zuruecksetzen; Konto Null kann sein, bei neuem Konto oder Auswahl von " - ".
			 */
			if (konto == null)
			{
				ktoInfo.setAlwaysAskForPW(false);
				ktoInfo.setDebugShowPW(false);
			}
			else
			{
				// A missing meta defaults to "NEIN"; upper-casing with the German locale means a
				// stored value in any letter case is compared in upper case.
				ktoInfo.setAlwaysAskForPW(Utils.getBooleanFromYesNoString(konto.getMeta("Passwort immer nachfragen",
				"NEIN").toUpperCase(Locale.GERMAN)));
				ktoInfo.setDebugShowPW(Utils.getBooleanFromYesNoString(konto.getMeta("Passwort anzeigen", "NEIN")
				    .toUpperCase(Locale.GERMAN)));
			}
			// Runs after both branches, so the checkboxes show either the reset values or the
			// loaded ones.
			getAlwaysAskForPW().setValue(ktoInfo.isAlwaysAskForPW());
			getDebugShowPW().setValue(ktoInfo.isDebugShowPW());
		}
		catch (RemoteException e)
		{
			String msg = I18N.tr("BshSettingsController.readAccountSettingsFailed");
			Logger.error(msg, e);

			StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
			Application.getMessagingFactory().sendMessage(msgUser);
		}

	}
}
