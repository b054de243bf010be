/*
 * Binds one direct debit order from the debit block: owner, account data (IBAN, BIC, bank name),
 * interval, amount, and a start and end date. The amount goes through SimpleMoneyDeserializer,
 * both dates are parsed from dd.MM.yyyy text in CET, and the other values stay as strings.
 * Everything is read-only after Jackson fills the fields, and a missing key leaves its field null.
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
@JsonPropertyOrder({ "owner", "iban", "bic", "bank", "interval", "amount", "startdate", "enddate" })
public class DirectDebit {
    // Parsed by SimpleMoneyDeserializer, as the Subsidy and SubsidyDetail amounts are, not by
    // MoneyDeserializer.
    @JsonProperty("amount")
    @JsonDeserialize(using = SimpleMoneyDeserializer.class)
    private BigDecimal amount;

    @JsonProperty("bank")
    private String bank;

    @JsonProperty("bic")
    private String bic;

    // Uses the same pattern and zone as startDate, so both bounds become midnight CET of their day
    // and compare consistently with each other.
    @JsonProperty("enddate")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd.MM.yyyy", timezone = "CET")
    private Date endDate;

    @JsonProperty("iban")
    private String iban;

    // Kept as free text; no set of allowed intervals is enforced here.
    @JsonProperty("interval")
    private String interval;

    @JsonProperty("owner")
    private String owner;

    @JsonProperty("startdate")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd.MM.yyyy", timezone = "CET")
    private Date startDate;

    /**
     * @return the amount
     */
    @JsonProperty("amount")
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * @return the bank
     */
    @JsonProperty("bank")
    public String getBank() {
        return bank;
    }

    /**
     * @return the bic
     */
    @JsonProperty("bic")
    public String getBic() {
        return bic;
    }

    /**
     * @return the endDate
     */
    @JsonProperty("enddate")
    public Date getEndDate() {
        return endDate;
    }

    /**
     * @return the iban
     */
    @JsonProperty("iban")
    public String getIban() {
        return iban;
    }

    /**
     * @return the interval
     */
    @JsonProperty("interval")
    public String getInterval() {
        return interval;
    }

    /**
     * @return the owner
     */
    @JsonProperty("owner")
    public String getOwner() {
        return owner;
    }

    /**
     * @return the startDate
     */
    @JsonProperty("startdate")
    public Date getStartDate() {
        return startDate;
    }
}
