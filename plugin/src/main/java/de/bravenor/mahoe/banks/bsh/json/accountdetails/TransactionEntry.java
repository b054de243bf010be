/*
 * Binds one booking of a transaction month: amount, subject text and booking date.
 * AccountDetailMapper copies the date into both the booking and value date of an Umsatz and hands
 * the subject to Utils.loadUmsatz. It sets the Umsatz amount and subtracts it from the running
 * balance, but skips both when the amount is null.
 */
package de.bravenor.mahoe.banks.bsh.json.accountdetails;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.bravenor.mahoe.banks.bsh.json.deserializer.MoneyDeserializer;
import de.bravenor.mahoe.banks.bsh.json.deserializer.TransactionDateDeserializer;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "amount", "subject", "day" })
public class TransactionEntry {
    @JsonProperty("amount")
    @JsonDeserialize(using = MoneyDeserializer.class)
    private BigDecimal amount;

    @JsonProperty("subject")
    private String subject;

    // The JSON key is "day", but TransactionDateDeserializer turns its value into a full Date.
    @JsonProperty("day")
    @JsonDeserialize(using = TransactionDateDeserializer.class)
    private Date date;

    /**
     * @return the amount
     */
    @JsonProperty("amount")
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * @return the date
     */
    @JsonProperty("day")
    public Date getDate() {
        return date;
    }

    /**
     * @return day of month parsed from date
     */
    public Integer getDay() {
        // Reads the day of month from the stored date in the JVM's default time zone, so a date
        // falling locally on the 15th gives 15. The date must not be null.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return Integer.valueOf(cal.get(Calendar.DATE));
    }

    /**
     * @return the subject
     */
    @JsonProperty("subject")
    public String getSubject() {
        return subject;
    }
}
