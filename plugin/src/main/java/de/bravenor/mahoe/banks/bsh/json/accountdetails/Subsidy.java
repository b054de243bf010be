/*
 * Binds the subsidy block: a total sum and its per-year details. The sum and each SubsidyDetail
 * amount both go through SimpleMoneyDeserializer, so the total and its parts are parsed the same
 * way. Nothing here checks that the details add up to the sum.
 */
package de.bravenor.mahoe.banks.bsh.json.accountdetails;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.bravenor.mahoe.banks.bsh.json.deserializer.SimpleMoneyDeserializer;

import java.math.BigDecimal;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "sum", "details" })
public class Subsidy {
    @JsonProperty("details")
    private List<SubsidyDetail> details;

    @JsonProperty("sum")
    @JsonDeserialize(using = SimpleMoneyDeserializer.class)
    private BigDecimal sum;

    /**
     * @return the details
     */
    @JsonProperty("details")
    public List<SubsidyDetail> getDetails() {
        return details;
    }

    /**
     * @return the sum
     */
    @JsonProperty("sum")
    public BigDecimal getSum() {
        return sum;
    }
}
