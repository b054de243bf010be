/*
 * Describes one exemption entry with money amounts, two dates and identifiers. Deserialization
 * annotations sit on the getters, and Jackson merges them with the matching fields.
 */
package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.bravenor.mahoe.banks.bsh.json.deserializer.SimpleMoneyDeserializer;

import java.math.BigDecimal;
import java.util.Date;

/**
 * When written out, null properties are omitted and the rest appear in this key order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
		"coreid",
		"usedamount",
		"anticipatedamount",
		"type",
		"suggestedamount",
		"recordedondate",
		"tariffamount",
		"validfromdate"
})
public class Exemption
{
	// Amounts are held as BigDecimal, so decimal values are kept exactly, with no binary rounding.
	@JsonProperty("anticipatedamount")
	private BigDecimal anticipatedamount;
	@JsonProperty("coreid")
	private String coreid;
	@JsonProperty("recordedondate")
	private Date recordedondate;
	@JsonProperty("suggestedamount")
	private BigDecimal suggestedamount;
	@JsonProperty("tariffamount")
	private BigDecimal tariffamount;
	@JsonProperty("type")
	private String type;
	@JsonProperty("usedamount")
	private BigDecimal usedamount;
	@JsonProperty("validfromdate")
	private Date validfromdate;

	// The custom money deserializer is declared on the getter. It still governs how the field is
	// filled, because both share the property name.
	@JsonProperty("anticipatedamount")
	@JsonDeserialize(using = SimpleMoneyDeserializer.class)
	public BigDecimal getAnticipatedamount()
	{
		return anticipatedamount;
	}

	@JsonProperty("coreid")
	public String getCoreid()
	{
		return coreid;
	}

	// Dates arrive as day.month.four-digit-year strings and are read as midnight in the CET zone.
	@JsonProperty("recordedondate")
	@JsonFormat(shape= JsonFormat.Shape.STRING, pattern="dd.MM.yyyy", timezone = "CET")
	public Date getRecordedondate()
	{
		return recordedondate;
	}

	// Same money parsing as the other amount properties.
	@JsonProperty("suggestedamount")
	@JsonDeserialize(using = SimpleMoneyDeserializer.class)
	public BigDecimal getSuggestedamount()
	{
		return suggestedamount;
	}

	@JsonProperty("tariffamount")
	@JsonDeserialize(using = SimpleMoneyDeserializer.class)
	public BigDecimal getTariffamount()
	{
		return tariffamount;
	}

	@JsonProperty("type")
	public String getType()
	{
		return type;
	}

	@JsonProperty("usedamount")
	@JsonDeserialize(using = SimpleMoneyDeserializer.class)
	public BigDecimal getUsedamount()
	{
		return usedamount;
	}

	// Uses the same day.month.year pattern and CET zone as recordedondate.
	@JsonProperty("validfromdate")
	@JsonFormat(shape= JsonFormat.Shape.STRING, pattern="dd.MM.yyyy", timezone = "CET")
	public Date getValidfromdate()
	{
		return validfromdate;
	}
}
