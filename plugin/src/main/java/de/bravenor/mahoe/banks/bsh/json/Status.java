/*
 * Reply status values, with a tolerant lookup from text.
 */
package de.bravenor.mahoe.banks.bsh.json;

import java.util.Locale;

public enum Status
{
	SUCCESS,
	ERROR,
	OTHER;

	/**
	 * Upper-cases the text with a German locale and matches it by name. For example, "success"
	 * gives SUCCESS and "pending" gives OTHER. A null argument throws NullPointerException.
	 */
	public static Status resolve(String stauts)
	{
		Status result;
		try
		{
			result = valueOf(stauts.toUpperCase(Locale.GERMAN));
		} catch (IllegalArgumentException ignored) {
			result = OTHER;
		}
		return result;
	}
}
