/*
 * Common reply envelope shared by every response class here. It carries the status, parsed into
 * the Status enum, and the errors array.
 */
package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.bravenor.mahoe.banks.bsh.json.deserializer.StatusDeserializer;

import java.util.List;

public class BshResponse
		implements IBshResponse
{
	/**
	 * StatusDeserializer converts the raw status value into a Status constant.
	 */
	@JsonProperty
	@JsonDeserialize(using = StatusDeserializer.class)
	private Status status;
	@JsonProperty("errors")
	private List<Error> errors;

	@JsonProperty("errors")
	public List<Error> getErrors() {
		return errors;
	}

	@Override
	public Status getStatus()
	{
		return status;
	}
}
