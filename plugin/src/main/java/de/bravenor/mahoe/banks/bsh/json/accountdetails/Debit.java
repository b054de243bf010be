/*
 * Binds the debit block: a suggested amount parsed by MoneyDeserializer, a flag for showing a
 * direct-debit link, and the list of DirectDebit entries. Values are read-only after Jackson fills
 * them, and any missing key leaves its field null.
 */
package de.bravenor.mahoe.banks.bsh.json.accountdetails;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.bravenor.mahoe.banks.bsh.json.deserializer.MoneyDeserializer;

import java.math.BigDecimal;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "suggestedamount", "showDirectDebitLink", "directdebits" })
public class Debit {
    @JsonProperty("suggestedamount")
    @JsonDeserialize(using = MoneyDeserializer.class)
    private BigDecimal suggestedAmount;

    // Boxed Boolean, so a missing key gives null rather than false, and callers of
    // isShowDirectDebitLink must allow for that.
    @JsonProperty("showDirectDebitLink")
    private Boolean showDirectDebitLink;

    @JsonProperty("directdebits")
    private List<DirectDebit> directDebits;

    /**
     * @return the directDebits
     */
    @JsonProperty("directdebits")
    public List<DirectDebit> getDirectDebits() {
        return directDebits;
    }

    /**
     * @return the suggestedAmount
     */
    @JsonProperty("suggestedamount")
    public BigDecimal getSuggestedAmount() {
        return suggestedAmount;
    }

    /**
     * @return the showDirectDebitLink
     */
    @JsonProperty("showDirectDebitLink")
    public Boolean isShowDirectDebitLink() {
        return showDirectDebitLink;
    }
}
