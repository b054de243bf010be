package de.bravenor.mahoe.exceptions;

/**
 * Carries the receive limit that was reached, so the handler can report or react to it.
 */
public class ReadLimitReachException extends Exception
{
	private static final long	serialVersionUID	= 3575284294091683105L;
	private final int			limit;

	/**
	 * @param text
	 *            Nachricht
	 * @param limit
	 *            Empfangsgrenze, die erreicht wurde.
	 */
	public ReadLimitReachException(String text, int limit)
	{
		super(text);
		this.limit = limit;
	}

	public int getLimit()
	{
		return this.limit;
	}
}
