/*
 * Drives an account settings page where the account type decides which fields are active: a card
 * number, an offsetting-booking checkbox and a clearing account choice. On each selection,
 * handleAccountChanged loads the account metas into the inherited ktoInfo, sets the type label and
 * statement fields, and then enables or disables fields by type. speichern stores the days-back
 * value, runs validateData, and writes the metas only if validation passes; for credit cards,
 * validateData first pulls the card number, checkbox and clearing account from the inputs.
 * handleCreateTransaction ties the clearing account field's enabled state to the checkbox, both
 * from the checkbox listener and from handleAccountChanged.
 */
package de.bravenor.mahoe.gui.controller;

import de.bravenor.mahoe.banks.santander.assistant.SantanderCreateInfo;
import de.bravenor.mahoe.utils.DebitCardValidator;
import de.bravenor.mahoe.utils.I18N;
import de.bravenor.mahoe.utils.Utils;
import de.willuhn.jameica.gui.input.CheckboxInput;
import de.willuhn.jameica.gui.input.TextInput;
import de.willuhn.jameica.hbci.gui.filter.KontoFilter;
import de.willuhn.jameica.hbci.gui.input.KontoInput;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.KontoType;
import de.willuhn.jameica.hbci.synchronize.jobs.SynchronizeJobSepaUeberweisung;
import de.willuhn.jameica.messaging.StatusBarMessage;
import de.willuhn.jameica.system.Application;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Control klasse für Santander eintrag
 */
public class SantanderSettingsController extends AbstractSettingsController<SantanderCreateInfo> implements SettingsController
{
	/** Eigenschaften Textfelder */
	private transient TextInput cardNumber; // Kartennummer bei einer Kreditkarte

	/** Eigenschaften CheckboxInputs */
	private transient CheckboxInput createClearing;

	/** Eigenschaften KontoInputs */
	private transient KontoInput clearingAccount;

	/**
	 * ct.
	 */
	public SantanderSettingsController()
	{
		// Passes a fixed code string and a fresh create-info object to the superclass, which keeps
		// the object as ktoInfo.
		super("31010833", new SantanderCreateInfo());

		/** Santander hat eine sichtbare Kontoart */
		setDisplayAccountType(true);

		// Puts ktoInfo into a blank state before any input is built, so lazily created fields
		// start empty; the account type stays null until an account is selected.
		ktoInfo.setComment("");
		ktoInfo.setDescription("");
		ktoInfo.setKtoNummer("");
		ktoInfo.setAccountType(null);
		ktoInfo.setLogin("");
		ktoInfo.setOwner("");
		ktoInfo.setCreateClearing(false);
		ktoInfo.setClearingAccount(null);
		ktoInfo.setOwner("");
	}

	/**
	 * Liefert ein Input-Feld für die Kartennummer.
	 * 
	 * @return Input-Feld.
	 */
	public TextInput getCardNumber()
	{
		// Value and comment are taken from ktoInfo only when the field is first created; for
		// credit cards, handleAccountChanged refreshes both later. The comment shows the owner
		// text, which is loaded from the "Anbieter" meta.
		if (cardNumber == null)
		{
			cardNumber = new TextInput("");
			if (StringUtils.isNotEmpty(ktoInfo.getKtoNummer()))
			{
				cardNumber.setValue(ktoInfo.getKtoNummer());
			}
			if (StringUtils.isNotEmpty(ktoInfo.getOwner()))
			{
				cardNumber.setComment(ktoInfo.getOwner());
			}
			else
			{
				cardNumber.setComment("");
			}
		}
		return cardNumber;
	}

	/**
	 * Liefert die Ausgleichskonto-Input-Feld bei Transaktionserstellung
	 * 
	 * @return Input-Feld.
	 */
	public KontoInput getClearingAccount()
	{
		if (clearingAccount == null)
		{
			Konto konto = ktoInfo.getClearingAccount();
			try
			{
				// The selectable accounts are limited by a KontoFilter built with createForeign
				// for the SEPA transfer job class.
				KontoFilter ktoFilter = KontoFilter.createForeign(SynchronizeJobSepaUeberweisung.class);
				clearingAccount = new KontoInput(konto, ktoFilter);
			}
			catch (RemoteException e)
			{
				Logger.error(I18N.tr("SettingsController.createAccountListFailed"), e);
			}
		}

		/** Enable bzw. Disable je nach Ausgleichsbuchung */
		if (ktoInfo.isCreateClearing())
		{
			// On every call the enabled state follows the flag in ktoInfo, whereas
			// handleCreateTransaction follows the current checkbox value.
			clearingAccount.enable();
		}
		else
		{
			clearingAccount.disable();
		}

		return clearingAccount;
	}

	/**
	 * Liefert ein Input-Feld fuer das Pflichtfeld "Ausgleichsbuchung erstellen".
	 * 
	 * @return Input-Feld.
	 */
	public CheckboxInput getCreateClearing()
	{
		if (createClearing == null)
		{
			Logger.debug("createClearing: " + ktoInfo.isCreateClearing());
			createClearing = new CheckboxInput(ktoInfo.isCreateClearing());

			/** weil das Feld ein CheckBox ist, muss das handling anders sein als bei den Textfelder */
			createClearing.addListener(new Listener()
			{
				@Override
				public void handleEvent(Event event)
				{
					// Each checkbox event re-evaluates whether the clearing account field is
					// enabled.
					handleCreateTransaction();
				}
			});
		}
		return createClearing;
	}

	/**
	 * Speichern den aktuellen Wert des Feldes
	 * 
	 * @see de.bravenor.mahoe.gui.controller.AbstractSettingsController#speichern()
	 */
	@Override
	public void speichern()
	{
		// The days-back value is stored before validation, so it stays in ktoInfo even when
		// validation fails and nothing is written.
		ktoInfo.setStatementsMaxDaysBack((Integer) statementsMaxDaysBack.getValue());

		Boolean testsOK = validateData();
		if (testsOK)
		{
			Konto konto = (Konto) getKonto().getValue();
			try
			{
				// For a giro account the card metas are blanked and the offsetting booking is set
				// to "NEIN", so data from an earlier credit card setup does not remain; "Anbieter"
				// is only ever blanked in this method.
				if (ktoInfo.getAccountType().equals(KontoType.GIRO))
				{
					konto.setMeta("Kartennummer", "");
					konto.setMeta("Anbieter", "");
					konto.setMeta("Ausgleichsbuchung ?", "NEIN");
					konto.setMeta("Konto-ID der Buchung", "");
				}
				else
				{
					konto.setMeta("Kartennummer", ktoInfo.getKtoNummer());

					String myCreateClearing = Utils.getYesNoStringFromBoolean(ktoInfo.isCreateClearing());
					konto.setMeta("Ausgleichsbuchung ?", myCreateClearing);

					// The clearing account ID is written only when the checkbox is set;
					// validateData has already rejected that case when no Konto was chosen.
					if (ktoInfo.isCreateClearing())
					{
						konto.setMeta("Konto-ID der Buchung", ktoInfo.getClearingAccount().getID());
					}
					else
					{
						konto.setMeta("Konto-ID der Buchung", "");
					}
				}

				/** Nur diese Metas sind für alle benötigt */
				String downloadPeriod = Integer.toString(ktoInfo.getStatementsMaxDaysBack());
				// Written for every account type; handleAccountChanged reads it back with a
				// default of "90".
				konto.setMeta("Abrufzeitraum Kontoauszuege", downloadPeriod);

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

		/**
		 * Wenn Konto Null ist, nur Masken sperren; Konto Null kann sein, bei neuem Konto oder Auswahl von " - ".
		 */
		if (konto == null)
		{
			// A null account gets type SONSTIGE, which reaches the default branch of the switch
			// below and disables every type-specific field.
			ktoInfo.setAccountType(KontoType.SONSTIGE);
			ktoInfo.setKtoNummer("");
			ktoInfo.setStatementsMaxDaysBack(0);
		}
		else
		{
			try
			{
				// Missing metas give empty strings, so a giro account loads with no card number or
				// provider.
				ktoInfo.setKtoNummer(konto.getMeta("Kartennummer", ""));
				ktoInfo.setAccountType(KontoType.find(konto.getAccountType()));

				ktoInfo.setOwner(konto.getMeta("Anbieter", ""));

				// If the meta is missing, the period defaults to 90 days.
				int statmMaxDaysBack = Integer.parseInt(konto.getMeta("Abrufzeitraum Kontoauszuege", "90"));
				ktoInfo.setStatementsMaxDaysBack(statmMaxDaysBack);

				// The clearing account is looked up from its stored ID through Utils.getKonto; the
				// ID is empty when no offsetting booking was saved.
				Konto myClearingAccount = Utils.getKonto(konto.getMeta("Konto-ID der Buchung", ""));
				ktoInfo.setClearingAccount(myClearingAccount);
				ktoInfo.setCreateClearing(Utils.getBooleanFromYesNoString(konto.getMeta("Ausgleichsbuchung ?", "NEIN")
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

		/*
		 * Neu Werte in Maske einfuegen und Masken erzeugen bzw. löschen. Hier wird nicht verschachtelt, damit beim Wechsel z.B. von
		 * Kreditkarte to Giro die falschen Masken entfernt werden.
		 */
		getKontoTyp().setValue(ktoInfo.getAccountType().getName());

		// The save-PDF box mirrors supportsStatements(); when statements are not supported, days
		// back is forced to 0 and locked.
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

		// Both values are set before the switch, so handleCreateTransaction reads the newly loaded
		// checkbox state.
		getCreateClearing().setValue(ktoInfo.isCreateClearing());
		getClearingAccount().setValue(ktoInfo.getClearingAccount());

		switch (ktoInfo.getAccountType())
		{
			// For giro, the card field and checkbox are locked, and the clearing account follows
			// the loaded flag, which speichern saves as "NEIN" for giro.
			case GIRO:
				getCardNumber().disable();
				getCreateClearing().disable();
				handleCreateTransaction();
				break;

			// The card field is refreshed here because its lazy creation read ktoInfo only once.
			case KREDITKARTE:
				getCardNumber().enable();
				getCardNumber().setValue(ktoInfo.getKtoNummer());
				getCardNumber().setComment(ktoInfo.getOwner());
				getCreateClearing().enable();
				handleCreateTransaction();
				break;

			// Any other type, including SONSTIGE for a null account, locks the card field,
			// checkbox and clearing account.
			default:
				disableAll();
				break;
		}
	}

	/**
	 * Sperrt alle Main Felder
	 */
	private void disableAll()
	{
		getCardNumber().disable();
		getCreateClearing().disable();
		getClearingAccount().disable();
	}

	/**
	 * Handel Selektion bzw. Deselektion der Checkbox für Create Clearing Account
	 */
	private void handleCreateTransaction()
	{
		// The cast and unboxing expect the checkbox to return a Boolean.
		if (((Boolean) getCreateClearing().getValue()).booleanValue())
		{
			Logger.debug("Enable clearingAccount Fields");
			getClearingAccount().enable();
		}
		else
		{
			Logger.debug("Disable clearingAccount Fields");
			getClearingAccount().disable();
		}
	}

	/**
	 * Prüft die Pflichtfelder und zeigt die Fehler in eigenschaftliche Masken an
	 * @return true oder false
	 */
	private Boolean validateData()
	{
		boolean testsOK = true;

		// Only credit cards are checked, so every other type passes. The inputs are read through
		// the fields, not the getters, so the page must already have created them.
		if (KontoType.KREDITKARTE.equals(ktoInfo.getAccountType()))
		{
			ktoInfo.setCreateClearing((Boolean) createClearing.getValue());
			ktoInfo.setClearingAccount((Konto) clearingAccount.getValue());
			ktoInfo.setKtoNummer((String) cardNumber.getValue());

			// The card number is checked by DebitCardValidator; a failure posts an error but the
			// next check still runs.
			if (!DebitCardValidator.isValidateCardNumber(ktoInfo.getKtoNummer()))
			{
				String msg = I18N.tr("SantanderSettingsController.wrongCreditCardNumber");
				StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
				Application.getMessagingFactory().sendMessage(msgUser);
				testsOK = false;
			}

			// instanceof is false for null, so a set checkbox with no clearing account chosen
			// fails; both errors can appear in one save.
			if (ktoInfo.isCreateClearing() && !(ktoInfo.getClearingAccount() instanceof Konto))
			{
				String msg = I18N.tr("SantanderSettingsController.provideClearingAccount");
				StatusBarMessage msgUser = new StatusBarMessage(msg, StatusBarMessage.TYPE_ERROR);
				Application.getMessagingFactory().sendMessage(msgUser);
				testsOK = false;
			}
		}
		return testsOK;
	}
}
