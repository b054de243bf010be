/*
 * Reads the current JSON object as a tree and picks out its "contracts" field, binding that value
 * to an Account array through the parser's codec. Fields with any other name are skipped. If no
 * such field exists, or its value is a JSON object, the result is an empty list. The loop stops at
 * the first non-object "contracts" value.
 */
package de.bravenor.mahoe.banks.bsh.json.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import de.bravenor.mahoe.banks.bsh.json.Account;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContractsDeserializer extends JsonDeserializer<List<Account>> {

	private static final String CONTRACTS = "contracts";

	@Override
	public List<Account> deserialize(final JsonParser jsonParser,
			final DeserializationContext context) throws IOException {

		// This ArrayList is returned only when nothing was bound. A match replaces it with the
		// fixed-size list from Arrays.asList, which cannot be added to.
		List<Account> accountsList = new ArrayList<>();
		final ObjectCodec objectCodec = jsonParser.getCodec();
		final JsonNode jsonNode = objectCodec.readTree(jsonParser);

		final Iterator<Map.Entry<String, JsonNode>> fields = jsonNode.fields();

		while (fields.hasNext()) {

			final Map.Entry<String, JsonNode> field = fields.next();
			final String fieldName = field.getKey();

			if (!CONTRACTS.equals(fieldName)) {
				continue;
			}

			final JsonNode fieldValue = field.getValue();

			// An object value is passed over, so only non-object values such as arrays reach
			// treeToValue. For example, {"contracts": {}} yields an empty list.
			if (!fieldValue.isObject()) {
				final Account[] accounts = objectCodec.treeToValue(fieldValue, Account[].class);
				accountsList = Arrays.asList(accounts);
				break;
			}
		}

		return accountsList;
	}
}
