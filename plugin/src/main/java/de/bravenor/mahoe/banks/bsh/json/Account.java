/*
 * Maps one contract entry from the account list reply to a read-only Java object. Keys the class
 * does not declare are skipped, and the balance is parsed by a custom money deserializer. The
 * other fields are plain strings.
 */
package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.bravenor.mahoe.banks.bsh.json.deserializer.MoneyDeserializer;

import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Account {

	/**
	 * This field has no explicit name, so its JSON key is accountBalance. The value goes through
	 * MoneyDeserializer instead of default number parsing.
	 */
	@JsonDeserialize(using = MoneyDeserializer.class)
	private BigDecimal accountBalance;
	@JsonProperty
	private String bsn;
	@JsonProperty("contractletter")
	private String contractLetter;
	@JsonProperty("contractnumber")
	private String contractNumber;
	@JsonProperty("coreid")
	private String coreId;
	@JsonProperty
	private String type;
	@JsonProperty
	private String vtn;

	public BigDecimal getAccountBalance() {
		return accountBalance;
	}

	public String getBsn() {
		return bsn;
	}

	/**
	 * Builds a display label by joining two fields. For example, bsn "123" and type "X" give "123
	 * - X". A missing field shows as "null".
	 */
	public String getBsnType() { return bsn + " - " + type; }

	public String getContractLetter() {
		return contractLetter;
	}

	public String getContractNumber() {
		return contractNumber;
	}

	public String getCoreId() {
		return coreId;
	}

	public String getType() {
		return type;
	}

	public String getVtn() {
		return vtn;
	}

	@Override
	public String toString() {
		return String.format("Account [accountBalance=%s, bsn=%s, contractLetter=%s, contractNumber=%s, coreId=%s, type=%s, vtn=%s]", accountBalance, bsn, contractLetter, contractNumber, coreId, type, vtn);
	}

}
