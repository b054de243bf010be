package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of the "errors" list of a response; only its message text is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Error {
    @JsonProperty("message")
    private String message;

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
