/*
 * Checks whether a string is a plausible card number. It finds the first card type, in enum
 * declaration order, whose IIN range contains the leading digits. It then checks the number's
 * length against that type's allowed lengths and finally runs a Luhn checksum. A number with no
 * matching type, a wrong length or a failing checksum is invalid.
 */
package de.bravenor.mahoe.utils;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;

public final class DebitCardValidator {

  /**
   * cardNumber must not be null, because getCardType calls length() on it.
   */
  public static boolean isValidateCardNumber(final String cardNumber) {

    boolean valid = false;
    final DebitCardType cardType = getCardType(cardNumber);
    if (cardType != null) {
      final List<Integer> allowedLength = cardType.getLength();
      if (allowedLength.contains(cardNumber.length())) {
        valid = lunTest(cardNumber, cardType);
      }
    }

    return valid;

  }

  private static DebitCardType getCardType(final String cardNumber) {
    DebitCardType cardType = null;
    for (final DebitCardType type : DebitCardType.values()) {
      // The prefix length to read is the digit count of the range's maximum: 2 for 51..55, 4 for
      // 2221..2720 and 1 for VISA's 4..4.
      final int iinLength = type.getIin().getMaximum().toString().length();
      // A number shorter than the prefix, or with a non-digit in it, skips this type instead of
      // failing Integer.valueOf.
      if (cardNumber.length() < iinLength
          || !StringUtils.isNumeric(cardNumber.substring(0, iinLength))) {
        continue;
      }
      final Integer iinToTest = Integer.valueOf(cardNumber.substring(0, iinLength));
      if (type.getIin().contains(iinToTest)) {
        cardType = type;
        break;
      }

    }
    return cardType;
  }

  /**
   * Berechnet die Quersumme einer Zahl
   */
  private static int getCrossTotal(final int digit) {
    // Sums the decimal digits; doubled Luhn digits are at most 18, so 14 gives 1+4=5.
    int summe = 0;
    int internalDigit = digit;
    do {
      summe += internalDigit % 10;
      internalDigit = internalDigit / 10;
    } while (0 != internalDigit);

    return summe;
  }

  /**
   * Luhn checksum test of the card number.
   */
  private static boolean lunTest(final String cardNumber, final DebitCardType cardTyp) {
    int querSumme = 0;
    // Every defined type sets usePrefix, so the loops cover all digits; with false, index 0 would
    // be excluded.
    final int start = cardTyp.usePrefix ? 0 : 1;
    // Walking from the right, every second digit starting with the second-to-last is doubled and
    // its digit sum added; a 7 doubles to 14 and contributes 5.
    for (int i = cardNumber.length() - 2; i >= start; i = i - 2) {
      final Integer ziffer = cardNumber.charAt(i) - '0';
      querSumme = querSumme + getCrossTotal(ziffer.intValue() * 2);
    }

    // The remaining digits, starting with the check digit, are added unchanged; the number passes
    // when the total is a multiple of ten.
    for (int i = cardNumber.length() - 1; i >= start; i = i - 2) {
      final Integer ziffer = cardNumber.charAt(i) - '0';
      querSumme = querSumme + getCrossTotal(ziffer.intValue());
    }
    return (querSumme % 10 == 0);
  }

  private DebitCardValidator() {
	// hide constructor
  }

  /**
   * Each constant holds a display name, an inclusive IIN range, the allowed total lengths and the
   * usePrefix flag read by lunTest.
   */
  private static enum DebitCardType {
    MASTERCARD("MasterCard", Range.<Integer> between(51, 55), new Integer[] { 16 }, true),
    MASTERCARD2017("MasterCard", Range.<Integer> between(2221, 2720),
        new Integer[] { 16 }, true),
    VISA("VISA", Range.<Integer> between(4, 4), new Integer[] { 13, 16, 19 }, true),
    AMEX34("American Express", Range.<Integer> between(34, 34), new Integer[] { 15 }, true),
    AMEX37("American Express", Range.<Integer> between(37, 37), new Integer[] { 15 }, true);

    private Range<Integer> iin;
    private Integer[] length;
    private String name;
    private boolean usePrefix;

    DebitCardType(final String name, final Range<Integer> iin, final Integer[] length, final boolean usePrefix) {
      this.name = name;
      this.iin = iin;
      // Cloning keeps later changes to the passed array from reaching the constant.
      this.length = length.clone();
      this.usePrefix = usePrefix;
    }

    public Range<Integer> getIin() {
      return iin;
    }

    public List<Integer> getLength() {
      // Returns a fixed-size list view over the cloned array, whose contains() compares the boxed
      // lengths with equals.
      return Arrays.asList(length);
    }

    public String getName() {
      return name;
    }

    public boolean isUsePrefix() {
      return usePrefix;
    }

  }
}
