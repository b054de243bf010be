package de.bravenor.mahoe.banks.bsh.json.accountdetails;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "name", "fullname", "entries" })
public class TransactionMonth {
    @JsonProperty("name")
    private String name;

    @JsonProperty("fullname")
    private String fullname;

    @JsonProperty("entries")
    private List<TransactionEntry> entries;

    /**
     * @return the entries
     */
    @JsonProperty("entries")
    public List<TransactionEntry> getEntries() {
        return entries;
    }

    /**
     * @return the fullname
     */
    @JsonProperty("fullname")
    public String getFullname() {
        return fullname;
    }

    /**
     * Tries to parse German month name to int value of month.
     *
     * @return 1 until 12 depending on month name, 1 if the name is unknown
     */
    public int getMonthAsInt() {
        // The name is upper-cased with German rules and looked up among three-letter German
        // abbreviations. Example: Mrz becomes MRZ and then 3, while a full name such as Oktober is
        // not found and yields 1. name must not be null.
        int iMonat = 1;
        final String monthName = this.name.toUpperCase(Locale.GERMAN);

        if (month.containsKey(monthName)) {
            iMonat = month.get(monthName);
        }

        return iMonat;
    }

    /**
     * @return the name
     */
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /** Contains mapping of month as name and month as number. */
    private static final Map<String, Integer> month;

    static {
        // Built once at class load and only read afterwards.
        month = new HashMap<>();
        month.put("JAN", 1);
        month.put("FEB", 2);
        month.put("MRZ", 3);
        month.put("APR", 4);
        month.put("MAI", 5);
        month.put("JUN", 6);
        month.put("JUL", 7);
        month.put("AUG", 8);
        month.put("SEP", 9);
        month.put("OKT", 10);
        month.put("NOV", 11);
        month.put("DEZ", 12);
    }
}
