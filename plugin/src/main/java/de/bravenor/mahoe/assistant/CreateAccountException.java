package de.bravenor.mahoe.assistant;

/**
 * Exception thrown by the Konto create assistant.
 * 
 */
public class CreateAccountException extends Exception
{
	/**
	 * Fixed because Exception is Serializable.
	 */
	private static final long serialVersionUID = -5849673924905728147L;

	public CreateAccountException(String text)
	{
		super(text);
	}
	
	public CreateAccountException(String text, Throwable cause)
	{
		super(text, cause);
	}
}
