/*
 * Reply wrapper whose data value is a single string, exposed as the IBAN.
 */
package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * On output, null properties are dropped and the keys follow the status, errors, data order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
		"status",
		"errors",
		"data"
})
public class IbanResponse
		extends BshResponse
		implements IBshResponse
{
	// Binds data as a plain string, so this reply expects a scalar there rather than an object.
	@JsonProperty("data")
	private String iban;

	@JsonProperty("data")
	public String getIban() { return iban; }
}
