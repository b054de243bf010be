/*
 * Binds the contract block of the response: tariff, saving sum, start date, interest and bonus
 * fields, current balance and grant figures. Money values pass through MoneyDeserializer or
 * SimpleMoneyDeserializer into BigDecimal. The start date is parsed from dd.MM.yyyy text in CET,
 * and the remaining values stay as raw strings. Only read access is offered, and toString
 * summarizes most fields for logging.
 */
package de.bravenor.mahoe.banks.bsh.json.accountdetails;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.bravenor.mahoe.banks.bsh.json.deserializer.MoneyDeserializer;
import de.bravenor.mahoe.banks.bsh.json.deserializer.SimpleMoneyDeserializer;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Unlike the other classes here, this object skips unknown keys by annotation, so extra fields
 * sent by the server don't stop parsing whatever the mapper's default is.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "tarif", "savesum", "startDate", "chooseassignment", "moreassignment", "bonusamount",
        "currentbalance", "savinginterestrate", "ratingnumber", "grantinterestamount", "grantremaining", "grantend" })
public class Contract {
    // Kept as the raw text of the response; no numeric parsing is done for it here.
    @JsonProperty("bonusamount")
    private String bonusAmount;

    @JsonProperty("chooseassignment")
    private String chooseAssignment;

    // Current balance, grant interest amount and grant remaining use MoneyDeserializer, while the
    // saving sum uses SimpleMoneyDeserializer, so the two kinds of money text go through different
    // code.
    @JsonProperty("currentbalance")
    @JsonDeserialize(using = MoneyDeserializer.class)
    private BigDecimal currentBalance;

    @JsonProperty("moreassignment")
    private String moreAssignment;

    @JsonProperty("ratingnumber")
    private String ratingNumber;

    @JsonProperty("savesum")
    @JsonDeserialize(using = SimpleMoneyDeserializer.class)
    private BigDecimal saveSum;

    @JsonProperty("savinginterestrate")
    private String savingInterestRate;

    // Parsed from day.month.four-digit-year text with no time part, so it becomes midnight CET of
    // that day and can show a different day in another time zone.
    @JsonProperty("startdate")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd.MM.yyyy", timezone = "CET")
    private Date startDate;

    @JsonProperty("tarif")
    private String tarif;

    @JsonProperty("grantinterestamount")
    @JsonDeserialize(using = MoneyDeserializer.class)
    private BigDecimal grantInterestAmount;

    @JsonProperty("grantremaining")
    @JsonDeserialize(using = MoneyDeserializer.class)
    private BigDecimal grantRemaining;

    // Unlike the other grant values, this one is not deserialized as money and stays a string.
    @JsonProperty("grantend")
    private String grantend;

    /**
     * @return the bonusamount
     */
    @JsonProperty("bonusamount")
    public String getBonusamount() {
        return bonusAmount;
    }

    /**
     * @return the chooseassignment
     */
    @JsonProperty("chooseassignment")
    public String getChooseassignment() {
        return chooseAssignment;
    }

    /**
     * @return the currentbalance
     */
    @JsonProperty("currentbalance")
    public BigDecimal getCurrentbalance() {
        return currentBalance;
    }

    /**
     * @return the grantend
     */
    public String getGrantend() {
        return grantend;
    }

    /**
     * @return the grantInterestAmount
     */
    public BigDecimal getGrantInterestAmount() {
        return grantInterestAmount;
    }

    /**
     * @return the grantRemaining
     */
    public BigDecimal getGrantRemaining() {
        return grantRemaining;
    }

    /**
     * @return the moreassignment
     */
    @JsonProperty("moreassignment")
    public String getMoreAssignment() {
        return moreAssignment;
    }

    /**
     * @return the ratingnumber
     */
    @JsonProperty("ratingnumber")
    public String getRatingNumber() {
        return ratingNumber;
    }

    /**
     * @return the saveSum
     */
    public BigDecimal getSaveSum() {
        return saveSum;
    }

    /**
     * @return the savingInterestRate
     */
    @JsonProperty("savinginterestrate")
    public String getSavingInterestRate() {
        return savingInterestRate;
    }

    /**
     * @return the startDate
     */
    @JsonProperty("startdate")
    public Date getStartDate() {
        return startDate;
    }

    /**
     * @return the tarif
     */
    public String getTarif() {
        return tarif;
    }

    @Override
    public String toString() {
        return String.format(
                "Contract [bonusAmount=%s, chooseAssignment=%s, currentBalance=%s, moreAssignment=%s, ratingNumber=%s, saveSum=%s, savingInterestRate=%s, startDate=%s, tarif=%s]",
                bonusAmount, chooseAssignment, currentBalance, moreAssignment, ratingNumber, saveSum,
                savingInterestRate, startDate, tarif);
    }
}
