/*
 * Holds the parsed account-details response as a tree of Jackson-bound objects: contract and core
 * data, subsidy, debit, assignment goal and a list of transaction years. Jackson fills the private
 * fields through their @JsonProperty keys, and the getters expose them read-only under the same
 * names. A value stays null when its key is absent. AccountDetailMapper reads getTransactions and
 * walks year, month and entry to build its Umsatz list.
 */
package de.bravenor.mahoe.banks.bsh.json.accountdetails;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * When serialized, null fields are left out and the present ones are written in the listed key
 * order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "contracttype", "contractphase", "coredata", "subsidy", "debit", "contract", "assignmentgoal",
        "transactions" })
public class AccountDetailData {
    @JsonProperty("assignmentgoal")
    private AssignmentGoal assignmentGoal;

    @JsonProperty("contract")
    private Contract contract;

    @JsonProperty("contractphase")
    private Integer contractPhase;

    @JsonProperty("contracttype")
    private Integer contractType;

    @JsonProperty("coredata")
    private CoreData coreData;

    @JsonProperty("debit")
    private Debit debit;

    @JsonProperty("subsidy")
    private Subsidy subsidy;

    // AccountDetailMapper iterates this list and each nested month and entry list directly, so all
    // of them must be present for that mapper to run.
    @JsonProperty("transactions")
    private List<TransactionYear> transactionYear;

    /**
     * @return the assignmentgoal
     */
    @JsonProperty("assignmentgoal")
    public AssignmentGoal getAssignmentgoal() {
        return assignmentGoal;
    }

    /**
     * @return the contract
     */
    @JsonProperty("contract")
    public Contract getContract() {
        return contract;
    }

    /**
     * @return the contractphase
     */
    @JsonProperty("contractphase")
    public Integer getContractphase() {
        return contractPhase;
    }

    /**
     * @return the contracttype
     */
    @JsonProperty("contracttype")
    public Integer getContracttype() {
        return contractType;
    }

    /**
     * @return the coredata
     */
    @JsonProperty("coredata")
    public CoreData getCoreData() {
        return coreData;
    }

    /**
     * @return the debit
     */
    @JsonProperty("debit")
    public Debit getDebit() {
        return debit;
    }

    /**
     * @return the subsidy
     */
    @JsonProperty("subsidy")
    public Subsidy getSubsidy() {
        return subsidy;
    }

    /**
     * @return the transactions
     */
    @JsonProperty("transactions")
    public List<TransactionYear> getTransactions() {
        return transactionYear;
    }
}
