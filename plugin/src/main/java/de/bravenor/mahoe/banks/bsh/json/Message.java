/*
 * Holds one postbox message as Jackson maps it from JSON. Each field is bound to the JSON key of
 * the same name. Jackson fills the private fields through their annotations, since there are only
 * getters. On output, null fields are left out and the properties are written in the listed order.
 */
package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;

/**
 * Element used to store information from the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id", "date", "title", "type", "read", "text", "deletable", "nbaurl", "typeName"})
public class Message {
    @JsonProperty("id")
    private String id;
    @JsonProperty("date")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "dd.MM.yyyy", timezone = "CET")
    private Date date;
    @JsonProperty("title")
    private String title;
    @JsonProperty("type")
    private String type;
    // Boolean wrappers keep a missing key as null instead of turning it into false.
    @JsonProperty("read")
    private Boolean read;
    @JsonProperty("text")
    private String text;
    @JsonProperty("typeName")
    private String typeName;
    @JsonProperty("deletable")
    private Boolean deletable;
    @JsonProperty("nbaurl")
    private String nbaurl;

    @JsonProperty("date")
    public Date getDate() {
        return date;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("nbaurl")
    public String getNbaurl() {
        return nbaurl;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("typeName")
    public String getTypeName() {
        return typeName;
    }

    @JsonProperty("deletable")
    public Boolean isDeletable() {
        return deletable;
    }

    @JsonProperty("read")
    public Boolean isRead() {
        return read;
    }
}
