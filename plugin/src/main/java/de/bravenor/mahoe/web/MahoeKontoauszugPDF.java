package de.bravenor.mahoe.web;

import de.willuhn.jameica.hbci.rmi.Kontoauszug;

/**
 * The Class MahoeKontoauszugPDF.
 */

public class MahoeKontoauszugPDF {

	/** the kontoauszug */
	private final Kontoauszug accountStatement;

	/** the pdf */
	private final byte[] data;

	/**
	 * A basic, immutable Constructor.
	 *
	 * @param accountStatement
	 *            The Kontoauszug
	 * @param data
	 *            the pdf as byte-Array
	 */
	public MahoeKontoauszugPDF(Kontoauszug accountStatement, byte[] data) {
		super();
		this.accountStatement = accountStatement;
		// Copies in both directions, so callers can never change the stored bytes. Null data
		// throws NullPointerException.
		this.data = data.clone();
	}

	/**
	 * Gets the kontoauszug.
	 *
	 * @return the kontoauszug
	 */
	public Kontoauszug getAccountStatement() {
		return accountStatement;
	}

	/**
	 * Gets the data.
	 *
	 * @return the data
	 */
	public byte[] getData() {
		return this.data.clone();
	}

}
