/*
 * Reply wrapper whose data object is bound to an AccountDetailData. Status and errors come from
 * BshResponse.
 */
package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.bravenor.mahoe.banks.bsh.json.accountdetails.AccountDetailData;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountDetailsResponse
		extends BshResponse
		implements IBshResponse
{
	/**
	 * The field and the getter both use the name "data", so Jackson treats them as one property.
	 */
	@JsonProperty("data")
    private AccountDetailData accountDetails;

	@JsonProperty("data")
	public AccountDetailData getAccountDetails()
	{
		return accountDetails;
	}
}
