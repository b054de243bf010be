/*
 * Binds one inbox message: id, date, title, type, text, a link, and read and deletable flags. Each
 * value is exposed through a getter annotated with the same key.
 */
package de.bravenor.mahoe.banks.bsh.json;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;

/**
 * When written out, null properties are omitted and keys follow this order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
		"id",
		"date",
		"title",
		"type",
		"read",
		"text",
		"deletable",
		"nbaurl"
})
public class Message {

	@JsonProperty("id")
	private String id;
	// The date is parsed from a day.month.four-digit-year string as midnight in CET.
	@JsonProperty("date")
	@JsonFormat(shape= JsonFormat.Shape.STRING, pattern="dd.MM.yyyy", timezone = "CET")
	private Date date;
	@JsonProperty("title")
	private String title;
	@JsonProperty("type")
	private String type;
	// The read and deletable flags are Boolean wrappers, so absent keys stay null rather than
	// false.
	@JsonProperty("read")
	private Boolean read;
	@JsonProperty("text")
	private String text;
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

	@JsonProperty("deletable")
	public Boolean isDeletable() {
		return deletable;
	}

	@JsonProperty("read")
	public Boolean isRead() {
		return read;
	}
}
