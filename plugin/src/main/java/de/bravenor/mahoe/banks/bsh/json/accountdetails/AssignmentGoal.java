/*
 * Wraps the single "text" value of the assignment goal object; it stays null if the key is absent
 * and is left out again on serialization.
 */
package de.bravenor.mahoe.banks.bsh.json.accountdetails;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "text" })
public class AssignmentGoal {
    @JsonProperty("text")
    private String text;

    /**
     * @return the text
     */
    @JsonProperty("text")
    public String getText() {
        return text;
    }
}
