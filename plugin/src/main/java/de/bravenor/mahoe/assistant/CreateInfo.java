/*
 * Plain holder of the values entered for a new account, filled by the account dialog and read when
 * the Konto is created.
 */
package de.bravenor.mahoe.assistant;

import de.willuhn.jameica.hbci.rmi.KontoType;

public class CreateInfo
{
	private String comment;
	private String description;
	/**
	 * Stays 0 unless set; no range check is applied here.
	 */
	private int statementsMaxDaysBack;
	private String owner;
	/**
	 * Defaults to GIRO, so an account type is present even when setAccountType is never called.
	 */
	private KontoType accountType = KontoType.GIRO;
	
	public KontoType getAccountType()
	{
		return accountType;
	}

	public String getComment()
	{
		return comment;
	}


	public String getDescription()
	{
		return description;
	}

	public String getOwner()
	{
		return owner;
	}


	public int getStatementsMaxDaysBack()
	{
		return statementsMaxDaysBack;
	}


	public void setAccountType(KontoType accountType)
	{
		this.accountType = accountType;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}


	public void setStatementsMaxDaysBack(int statementsMaxDaysBack)
	{
		this.statementsMaxDaysBack = statementsMaxDaysBack;
	}
}
