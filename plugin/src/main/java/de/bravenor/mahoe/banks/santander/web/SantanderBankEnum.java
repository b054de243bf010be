/*
 * Holds the two bank variants, each with an id string, a display name and its login, overview and
 * postbox page URLs. The two find methods resolve a variant either from an id string or from an
 * account's "Name der Bank" metadata, and both return null when nothing matches.
 */
package de.bravenor.mahoe.banks.santander.web;

import de.bravenor.mahoe.utils.I18N;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.logging.Logger;

import java.rmi.RemoteException;

import org.apache.commons.lang.StringUtils;

public enum SantanderBankEnum {
	// Consumer bank accounts
	CONSUMER("consumer", "Consumer Bank", 
			"https://securebank.santander.de/IRALOG_UNILOGON_ENS/BtoChannelDriver.ssobto?dse_operationName=UniLogon", 
			"https://securebank.santander.de/EBANDE_PGSCB_ENS/BtoChannelDriver.ssobto?dse_operationName=globalPositionOwnerOP",
			"https://securebank.santander.de/EBANDE_LGSSCB_ENS/BtoChannelDriver.ssobto?dse_operationName=OP_inBox"),
	// Direct bank accounts
	DIREKT("direkt", "Direkt Bank",
			"https://onlinebanking.santander-direkt.de/IRALOG_SDB_ENS/BtoChannelDriver.ssobto?dse_operationName=OP_logonPinUser", 
			"https://onlinebanking.santander-direkt.de/EBANDE_PGSDB_ENS/BtoChannelDriver.ssobto?dse_operationName=globalPositionOwnerOP",
			"https://onlinebanking.santander-direkt.de/EBANDE_LGSSDB_ENS/BtoChannelDriver.ssobto?dse_operationName=OP_inBox"); 
	
	private String idString;
	private String bankName;
	private String loginUrl;
	private String overviewUrl;
	private String postBoxUrl;
	
	private SantanderBankEnum(String idString,
							  String bankName,
							  String loginUrl,
							  String overviewUrl,
							  String postBoxUrl) {
		this.idString = idString;
		this.bankName = bankName;
		this.loginUrl = loginUrl;
		this.overviewUrl = overviewUrl;
		this.postBoxUrl = postBoxUrl;
	}

	public String getIdString() {
		return idString;
	}

	public String getBankName() {
		return bankName;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public String getOverviewUrl() {
		return overviewUrl;
	}

	public String getPostBoxUrl() {
		return postBoxUrl;
	}

	/**
	 * A null or blank id returns null without scanning. Otherwise the match is exact and
	 * case-sensitive against the untrimmed input, so " direkt" passes the blank check but still
	 * yields null.
	 */
	public static SantanderBankEnum find(String idString) {
		SantanderBankEnum santanderBank = null;

		if (StringUtils.trimToNull(idString) != null) {
			for (SantanderBankEnum bankName : SantanderBankEnum.values()) {
				if(bankName.getIdString().equals(idString)) {
					santanderBank = bankName;
					break;
				}
			}
		}

		return santanderBank;
	}
	
	/**
	 * If reading the metadata throws RemoteException, the error is logged and bankType stays null.
	 * The metadata default "" is blank as well, so in both cases this returns null rather than
	 * throwing.
	 */
	public static SantanderBankEnum find(Konto konto) {
		String bankType = null;
		
		try {
			bankType = konto.getMeta("Name der Bank", "");
		} catch (RemoteException e) {
			Logger.error(I18N.tr("AbstractSantanderWebSite.readBankNameFailed"), e);
		}
		
		return find(bankType);
	}

	/**
	 * Returns the display name instead of the constant name, so DIREKT prints as "Direkt Bank".
	 */
	@Override
	public String toString() {
		return getBankName();
	}
}
