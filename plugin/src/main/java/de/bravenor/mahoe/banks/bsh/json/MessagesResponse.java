/*
 * Reply wrapper whose data node becomes a list of Message objects. MessagesDeserializer does the
 * conversion, and status and errors are inherited.
 */
package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.bravenor.mahoe.banks.bsh.json.deserializer.MessagesDeserializer;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessagesResponse
		extends BshResponse
		implements IBshResponse
{
	/**
	 * The custom deserializer, not default array binding, builds the list.
	 */
	@JsonProperty("data")
	@JsonDeserialize(using = MessagesDeserializer.class)
	private List<Message> messages;

	@JsonProperty("data")
	public List<Message> getMessages()
	{
		return messages;
	}
}
