/*
 * Reads the current JSON object as a tree and scans its fields for "messages", binding that value
 * into a Message array via the parser's codec. All other fields are ignored. A missing field, or
 * one whose value is a JSON object, leaves the result as an empty list. Only the first non-object
 * "messages" value is used, after which the loop breaks.
 */
package de.bravenor.mahoe.banks.bsh.json.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import de.bravenor.mahoe.banks.bsh.json.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessagesDeserializer extends JsonDeserializer<List<Message>> {

	private static final String MESSAGES = "messages";

	@Override
	public List<Message> deserialize(final JsonParser jsonParser, final DeserializationContext context) throws IOException {

		// Returned unchanged if no field matches. Otherwise it is replaced by the fixed-size list
		// from Arrays.asList backed by the bound array.
		List<Message> messagesList = new ArrayList<>();
		final ObjectCodec objectCodec = jsonParser.getCodec();
		final JsonNode jsonNode = objectCodec.readTree(jsonParser);

		final Iterator<Map.Entry<String, JsonNode>> fields = jsonNode.fields();

		while (fields.hasNext()) {

			final Map.Entry<String, JsonNode> field = fields.next();
			final String fieldName = field.getKey();

			if (!MESSAGES.equals(fieldName)) {
				continue;
			}

			final JsonNode fieldValue = field.getValue();

			// Skipping object values means {"messages": {}} gives an empty list, and only
			// array-like values are handed to treeToValue.
			if (!fieldValue.isObject()) {
				final Message[] messages = objectCodec.treeToValue(fieldValue, Message[].class);
				messagesList = Arrays.asList(messages);
				break;
			}
		}

		return messagesList;
	}

}
