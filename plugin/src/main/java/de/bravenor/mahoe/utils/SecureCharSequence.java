package de.bravenor.mahoe.utils;

import java.util.Arrays;

/**
 * CharSequence über einer eigenen Kopie eines Passworts, die nach Gebrauch mit wipe() überschrieben wird.
 */
public class SecureCharSequence implements CharSequence {

    private final char[] chars;

    public SecureCharSequence(final char[] chars) {
        this.chars = Arrays.copyOf(chars, chars.length);
    }

    /**
     * Überschreibt die Zeichen mit 0.
     */
    public void wipe() {
        Arrays.fill(chars, '\0');
    }

    @Override
    public int length() {
        return chars.length;
    }

    @Override
    public char charAt(final int index) {
        return chars[index];
    }

    @Override
    public CharSequence subSequence(final int start, final int end) {
        return new SecureCharSequence(Arrays.copyOfRange(chars, start, end));
    }

    @Override
    public String toString() {
        return new String(chars);
    }
}
