/*
 * Binds the core data block: two identifiers keyed bsn and vtn, the role, the list of owners and
 * the subsidy charge, all kept as strings exactly as received. Jackson fills the fields through
 * their keys, and they are exposed read-only. A missing key leaves its field null.
 */
package de.bravenor.mahoe.banks.bsh.json.accountdetails;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "bsn", "vtn", "role", "owners", "subsidycharge" })
public class CoreData {
    @JsonProperty("bsn")
    private String bsn;

    // One string per owner; the field is null, not an empty list, when the key is missing.
    @JsonProperty("owners")
    private List<String> owners;

    @JsonProperty("role")
    private String role;

    @JsonProperty("subsidycharge")
    private String subsidycharge;

    @JsonProperty("vtn")
    private String vtn;

    /**
     * @return the bsn
     */
    @JsonProperty("bsn")
    public String getBsn() {
        return bsn;
    }

    /**
     * @return the owners
     */
    @JsonProperty("owners")
    public List<String> getOwners() {
        return owners;
    }

    /**
     * @return the role
     */
    @JsonProperty("role")
    public String getRole() {
        return role;
    }

    /**
     * @return the subsidycharge
     */
    @JsonProperty("subsidycharge")
    public String getSubsidycharge() {
        return subsidycharge;
    }

    /**
     * @return the vtn
     */
    @JsonProperty("vtn")
    public String getVtn() {
        return vtn;
    }
}
