/*
 * Holds three yes/no flags from the login reply's data object. These flags tell the caller which
 * follow-up steps the server is asking for.
 */
package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * On serialization, flags that are null are left out and the rest are written in this order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
		"changePassword",
		"addUsername",
		"confirmTermsOfUse"
})
public class LoginDetails
{
	// Boolean wrappers are used so that an absent key stays null instead of defaulting to false.
	@JsonProperty("changePassword")
	private Boolean changePassword;
	@JsonProperty("addUsername")
	private Boolean addUsername;
	@JsonProperty("confirmTermsOfUse")
	private Boolean confirmTermsOfUse;

	@JsonProperty("addUsername")
	public Boolean getAddUsername() {
		return addUsername;
	}

	@JsonProperty("changePassword")
	public Boolean getChangePassword() {
		return changePassword;
	}

	@JsonProperty("confirmTermsOfUse")
	public Boolean getConfirmTermsOfUse() {
		return confirmTermsOfUse;
	}
}
