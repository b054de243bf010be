/*
 * Login reply wrapper whose data object is bound to LoginDetails.
 */
package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse
		extends BshResponse
		implements IBshResponse
{
	/**
	 * Only the field carries the "data" name, and the getter exposes the same property.
	 */
	@JsonProperty("data")
	private LoginDetails details;

	public LoginDetails getDetails()
	{
		return details;
	}
}
