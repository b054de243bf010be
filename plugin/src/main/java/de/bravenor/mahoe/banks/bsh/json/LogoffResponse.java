/*
 * Logoff reply wrapper that keeps the data node untyped, since nothing in it is interpreted.
 */
package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LogoffResponse
		extends BshResponse
		implements IBshResponse
{
	/**
	 * As an Object, Jackson fills this with whatever JSON shape arrives: a map, a list, a string,
	 * a number or null.
	 */
	@JsonProperty("data")
	private Object data;

	public Object getDetails()
	{
		return data;
	}
}
