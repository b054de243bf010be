/*
 * Holds one entry of a Subsidy's details list: the year as an Integer and the amount, which
 * SimpleMoneyDeserializer parses into a BigDecimal. Both are read-only once Jackson fills them.
 */
package de.bravenor.mahoe.banks.bsh.json.accountdetails;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.bravenor.mahoe.banks.bsh.json.deserializer.SimpleMoneyDeserializer;

import java.math.BigDecimal;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "year", "amount" })
public class SubsidyDetail {
    // Boxed Integer, so it is null rather than zero when the key is missing.
    @JsonProperty("year")
    private Integer year;

    @JsonProperty("amount")
    @JsonDeserialize(using = SimpleMoneyDeserializer.class)
    private BigDecimal amount;

    /**
     * @return the amount
     */
    @JsonProperty("amount")
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * @return the year
     */
    @JsonProperty("year")
    public Integer getYear() {
        return year;
    }

}
