package de.bravenor.mahoe.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A card number counts only with a known issuer prefix, a length that issuer uses and a right Luhn check digit. */
class DebitCardValidatorTest {

	@Test
	void prefixLengthAndCheckDigitMustAllFit() {
		for (String ok : new String[] {"4111 1111 1111 1111", "5555555555554444", "2223003122003222", "378282246310005"}) {
			assertTrue(DebitCardValidator.isValidateCardNumber(ok), ok);
		}
		for (String bad : new String[] {"4111111111111112", "411111111111111", "6011111111111117", "2721003122003222", "max.mustermann"}) {
			assertFalse(DebitCardValidator.isValidateCardNumber(bad), bad);
		}
	}
}
