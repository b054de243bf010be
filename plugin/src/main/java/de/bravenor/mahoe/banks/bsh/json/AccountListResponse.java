/*
 * Reply wrapper whose data node is turned into a list of Account objects by a custom deserializer.
 * Status and errors are inherited.
 */
package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.bravenor.mahoe.banks.bsh.json.deserializer.ContractsDeserializer;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountListResponse
		extends BshResponse
		implements IBshResponse
{
	/**
	 * ContractsDeserializer, not default binding, decides how the data node becomes the list.
	 */
	@JsonProperty("data")
	@JsonDeserialize(using = ContractsDeserializer.class)
	private List<Account> accounts;

	@JsonProperty("data")
	public List<Account> getAccounts()
	{
		return accounts;
	}
}
