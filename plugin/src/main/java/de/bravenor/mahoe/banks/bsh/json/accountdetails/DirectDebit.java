/*
 * Holds one direct debit entry read from JSON: payee owner, IBAN, BIC, bank name, interval text,
 * amount and a start and end month. Jackson fills the private fields through their property
 * annotations, and the class exposes them only through getters. When written back out, null fields
 * are left out and the rest follow the order given in the property-order list.
 */
package de.bravenor.mahoe.banks.bsh.json.accountdetails;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.bravenor.mahoe.banks.bsh.json.deserializer.SimpleMoneyDeserializer;

import java.math.BigDecimal;
import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(
{ "owner", "iban", "bic", "bank", "interval", "amount", "startdate", "enddate" })
public class DirectDebit
{

	// Amount text is turned into a BigDecimal by SimpleMoneyDeserializer instead of Jackson's
	// default number handling.
	@JsonProperty("amount")
	@JsonDeserialize(using = SimpleMoneyDeserializer.class)
	private BigDecimal amount;

	@JsonProperty("bank")
	private String bank;

	@JsonProperty("bic")
	private String bic;

	@JsonProperty("iban")
	private String iban;

	@JsonProperty("interval")
	private String interval;

	@JsonProperty("owner")
	private String owner;

	// The text carries only a short month name and a four-digit year, so the parsed Date is the
	// first of that month at midnight CET.
	@JsonProperty("startdate")
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern="MMM yyyy", timezone = "CET")
	private Date startDate;
	
	// Same month-and-year format as startdate; when absent it stays null and is left out on
	// output.
	@JsonProperty("enddate")
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern="MMM yyyy", timezone = "CET")
	private Date endDate;
	
	
	@JsonProperty("amount")
	public BigDecimal getAmount()
	{
		return amount;
	}


	@JsonProperty("bank")
	public String getBank()
	{
		return bank;
	}


	@JsonProperty("bic")
	public String getBic()
	{
		return bic;
	}


	@JsonProperty("enddate")
	public Date getEndDate()
	{
		return endDate;
	}


	@JsonProperty("iban")
	public String getIban()
	{
		return iban;
	}


	@JsonProperty("interval")
	public String getInterval()
	{
		return interval;
	}


	@JsonProperty("owner")
	public String getOwner()
	{
		return owner;
	}


	@JsonProperty("startdate")
	public Date getStartDate()
	{
		return startDate;
	}
}
