/*
 * Reads the current JSON value as a tree, takes its text and passes it to Status.resolve. The
 * mapping from text to Status, including what happens with unknown text, is up to that method.
 */
package de.bravenor.mahoe.banks.bsh.json.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import de.bravenor.mahoe.banks.bsh.json.Status;

import java.io.IOException;

public class StatusDeserializer extends JsonDeserializer<Status> {

	@Override
	public Status deserialize(final JsonParser jsonParser,
			final DeserializationContext context) throws IOException {

		final ObjectCodec objectCodec = jsonParser.getCodec();
		final JsonNode jsonNode = objectCodec.readTree(jsonParser);

		// asText gives the scalar's text. For a JSON null node it gives "null", and for an object
		// or array it gives an empty string.
		final String textValue = jsonNode.asText();
		return Status.resolve(textValue);
	}
}
