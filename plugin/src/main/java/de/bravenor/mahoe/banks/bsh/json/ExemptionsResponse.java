/*
 * Reply wrapper whose data node becomes a list of Exemption objects through
 * ExemptionsDeserializer. Status and errors come from BshResponse.
 */
package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.bravenor.mahoe.banks.bsh.json.deserializer.ExemptionsDeserializer;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExemptionsResponse
		extends BshResponse
		implements IBshResponse
{
	/**
	 * The custom deserializer builds the list from data instead of default array binding.
	 */
	@JsonProperty("data")
	@JsonDeserialize(using = ExemptionsDeserializer.class)
	private List<Exemption> exemptions;

	@JsonProperty("data")
	public List<Exemption> getExemptions()
	{
		return exemptions;
	}
}
