/*
 * Binds one year of the transaction history: the year, its balance and its months with their
 * entries. AccountDetailMapper starts from this saldo. After creating each Umsatz with the current
 * value, it subtracts that entry's amount, so the list order decides each balance.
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
@JsonPropertyOrder({ "year", "saldo", "month" })
public class TransactionYear {
    @JsonProperty("year")
    private Integer year;

    // For example, saldo 1000 with entries of 50 and then 20 gives Umsatz balances of 1000 and
    // 950. The mapper calls subtract on this value, so it must not be null.
    @JsonProperty("saldo")
    @JsonDeserialize(using = MoneyDeserializer.class)
    private BigDecimal saldo;

    @JsonProperty("month")
    private List<TransactionMonth> month;

    /**
     * @return the month
     */
    @JsonProperty("month")
    public List<TransactionMonth> getMonth() {
        return month;
    }

    /**
     * @return the saldo
     */
    @JsonProperty("saldo")
    public BigDecimal getSaldo() {
        return saldo;
    }

    /**
     * @return the year
     */
    @JsonProperty("year")
    public Integer getYear() {
        return year;
    }

    @Override
    public String toString() {
        return String.format("TransactionYear [year=%s, saldo=%s, month=%s]", year, saldo, month);
    }
}
