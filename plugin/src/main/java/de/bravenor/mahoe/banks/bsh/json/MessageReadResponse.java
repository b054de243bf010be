/*
 * Reply wrapper whose data object holds one read flag. The flag is reached through the nested
 * ReadObject.
 */
package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageReadResponse
		extends BshResponse
		implements IBshResponse
{
	/**
	 * Filled from data and read via getRead().isRead().
	 */
	@JsonProperty("data")
	private ReadObject readObject;

	public ReadObject getRead()
	{
		return readObject;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	public class ReadObject
	{
		/**
		 * A Boolean wrapper, so the flag is null when the key is absent.
		 */
		@JsonProperty("read")
		private Boolean read;

		@JsonProperty("read")
		public Boolean isRead()
		{
			return read;
		}
	}

}
