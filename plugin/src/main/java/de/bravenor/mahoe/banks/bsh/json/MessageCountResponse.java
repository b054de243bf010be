/*
 * Reply wrapper whose data object holds a single numeric count. The count is reached through the
 * nested Count type.
 */
package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageCountResponse
		extends BshResponse
		implements IBshResponse
{
	/**
	 * Filled from the data object and read via getMsgCount().getCount().
	 */
	@JsonProperty("data")
	private Count count;

	public Count getMsgCount()
	{
		return count;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	public class Count
	{
		/**
		 * An Integer, so a missing count stays null rather than becoming zero.
		 */
		@JsonProperty("count")
		private Integer msgCount;

		@JsonProperty("count")
		public Integer getCount()
		{
			return msgCount;
		}
	}
}
