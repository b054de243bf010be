package de.bravenor.mahoe.utils;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;

/**
 * Klasse zur Validierung von nummern von Debitkarten.
 * 
 */
public final class DebitCardValidator {
    
    /**
     * Verfügbare Debitkartentypen.
     */
    private enum DebitCardType {
        // CHECKSTYLE:OFF
        
        /**
         * Alte Mastercard.
         */
        MASTERCARD("MasterCard", Range.between(51, 55), new Integer[] { 16 }, true),
        
        /**
         * Aktuelle Mastercard.
         */
        MASTERCARD2017("MasterCard", Range.between(2221, 2720), new Integer[] { 16 }, true),
        
        /**
         * Visa.
         */
        VISA("VISA", Range.between(4, 4), new Integer[] { 13, 16, 19 }, true),
        
        /**
         * American Express.
         */
        AMEX34("American Express", Range.between(34, 34), new Integer[] { 15 }, true),
        
        /**
         * American Express.
         */
        AMEX37("American Express", Range.between(37, 37), new Integer[] { 15 }, true);

        // CHECKSTYLE:ON

        private String name;
        /**
         * The number of digits in the range maximum sets how many leading digits are compared,
         * e.g. 2720 gives 4 digits, 55 gives 2, 4 gives 1.
         */
        private Range<Integer> iin;
        private Integer[] length;
        private boolean usePrefix;

        /**
         * Standard Kartentyp-Konstruktor.
         * 
         * @param name
         *            {@link String} Der Name der Karte.
         * @param iin
         *            {@link Range<Integer>} Range für Anfang der Kartennummer.
         * @param length
         *            {@link Integer[]} Liste der Kartennlängen für den Basistypen.
         * @param usePrefix
         *            Nutze den Prefix {@link Integer} der Karte.
         */
        DebitCardType(String name, Range<Integer> iin, Integer[] length, boolean usePrefix) {
            this.name = name;
            this.iin = iin;
            // The array is cloned so the constant's lengths cannot be changed through the array
            // passed in.
            this.length = length.clone();
            this.usePrefix = usePrefix;
        }

        /**
         * Returns the iin.
         * 
         * @return {@link Range<Integer>}.
         */
        public Range<Integer> getIin() {
            return iin;
        }

        /**
         * Returns the lengths.
         * 
         * @return {@link List<Integer>}.
         */
        public List<Integer> getLength() {
            // Arrays.asList is a fixed-size view backed by the field, so set() on the result would
            // change this constant's lengths.
            return Arrays.asList(length);
        }

        /**
         * Returns the name.
         * 
         * @return {@link String}.
         */
        public String getName() {
            return name;
        }

        /**
         * Returns the usePrefix.
         * 
         * @return {@link boolean}.
         */
        public boolean isUsePrefix() {
            return usePrefix;
        }

    }

    /**
     * Default Konstruktor zur Verhinderung von Objekterzeugung.
     */
    private DebitCardValidator() {
        // Nur für Checkstyle, wird nie ausgeführt.
    }

    /**
     * Prüft, ob die Nummer der Debitkarte korrekt ist.
     * 
     * @param cardNumberToTest
     *            {@link String} Nummer der Debitkarte für den Test.
     * @return {@link boolean} True, wenn die Nummer formal korret ist, sonst false.
     */
    public static boolean isValidateCardNumber(final String cardNumberToTest) {
        // Whitespace is removed first, so "4111 1111 1111 1111" is checked as 16 digits.
        final String cardNumber = StringUtils.deleteWhitespace(cardNumberToTest);

        boolean valid = false;
        final DebitCardType cardType =
            StringUtils.containsOnly(cardNumber, "0123456789") ? getCardType(cardNumber) : null;
        if (cardType != null) {
            // Der richtige Typ ist gefunden, der erlaubte Längenbereich wird geprüft.
            final List<Integer> allowedLength = cardType.getLength();
            if (allowedLength.contains(cardNumber.length())) {
                // Die Länge ist ok, der Nummerntest wird jetzt durchgeführt ...
                valid = lunTest(cardNumber, cardType);
            }
        }

        return valid;
    }

    /**
     * Ermittelt den Kartentyp aus {@link DebitCardType} anhand des Nummernanfangs.
     * 
     * @param cardNumber
     *            {@link String} Nummer der Kreditkarte für den Test.
     * @return {@link DebitCardType} der passende Kartentyp, sonst null.
     */
    private static DebitCardType getCardType(final String cardNumber) {
        DebitCardType cardType = null;
        // The first matching type wins, so declaration order decides overlaps; 51..55 and
        // 2221..2720 cannot both match one number.
        for (final DebitCardType type : DebitCardType.values()) {
            // Extrahieren des bewussten Karteninhaberbereichs ...
            final int iinLength = type.getIin().getMaximum().toString().length();
            if (cardNumber.length() < iinLength) {
                // Nummer zu kurz für diesen Kartentyp
                continue;
            }
            // Throws NumberFormatException if the prefix holds a non-digit, e.g. a dash.
            final Integer iinToTest = Integer.valueOf(cardNumber.substring(0, iinLength));

            if (type.getIin().contains(iinToTest)) {
                // Der Bereich stimmt mit dem vermuteten Kartentyp ueberein ...
                cardType = type;
                break;
            }
        }

        return cardType;
    }

    /**
     * Berechnet die Quersumme der übergebenen Ziffer.
     * 
     * @param digit
     *            {@link Integer} Die Ziffer.
     * @return {@link Integer} Die Summe
     */
    private static int getCrossTotal(final int digit) {
        int summe = 0;
        int internalDigit = digit;
        // For doubled digits 0..18 this gives the digit sum, e.g. 16 becomes 1 + 6 = 7.
        while (0 != internalDigit) {
            summe += internalDigit % 10;
            internalDigit /= 10;
        }

        return summe;
    }

    /**
     * Führt den lun-Test für die Kreditkarte durch.
     * 
     * @param cardNumber
     *            {@link String} Die Karten-Nummer.
     * @param cardTyp
     *            {@link DebitCardType} Der zur Kartennummer vermutete Kartentyp.
     * @return {@link Boolean} Das Testergebnis. True, wenn der Test bestanden wde, sonst false.
     */
    private static boolean lunTest(final String cardNumber, final DebitCardType cardTyp) {

        int querSumme = 0;
        int start = 0;
        // With usePrefix false the first digit is left out of the sum; every listed type sets it
        // to true.
        if (!cardTyp.usePrefix) {
            start = 1;
        }

        // Luhn check: starting at the second-to-last digit, every second digit is doubled and the
        // last digit is taken as is. Example: 79927398713 sums to 70, so it is valid.
        for (int i = cardNumber.length() - 2; i >= start; i -= 2) {
            final Integer ziffer = cardNumber.charAt(i) - '0';
            querSumme += getCrossTotal(ziffer * 2);
        }
        for (int i = cardNumber.length() - 1; i >= start; i -= 2) {
            final Integer ziffer = cardNumber.charAt(i) - '0';
            querSumme += getCrossTotal(ziffer);
        }

        return querSumme % 10 == 0;
    }
}
