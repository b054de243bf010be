/* Replacement of the maker's finanzen library (not fetched): a stock as the Börse ARD service lists it,
 * identified by the id of one of its exchange listings. */
package de.bravenor.jameica.finanzen.boerseard;

import com.fasterxml.jackson.databind.JsonNode;

import de.bravenor.jameica.finanzen.StockInfoBean;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ArdStockInfoBean extends StockInfoBean {
	private String stockExchangeId;
	private String mainPageUrlName;
	/** Exchange name -> listing id, in the service's order. */
	private Map<String, String> exchanges = new LinkedHashMap<>();

	public ArdStockInfoBean() {
	}

	public ArdStockInfoBean(final String stockExchangeId) {
		this.stockExchangeId = stockExchangeId;
	}

	public String getStockExchangeId() { return stockExchangeId; }
	public void setStockExchangeId(final String id) { this.stockExchangeId = id; }
	public String getMainPageUrlName() { return mainPageUrlName; }
	public void setMainPageUrlName(final String name) { this.mainPageUrlName = name; }
	public Map<String, String> getExchanges() { return exchanges; }

	/** Takes over one listing as the service answers it. */
	void fill(final JsonNode n) {
		stockExchangeId = n.path("id").asText();
		name = n.path("name").asText();
		type = n.path("type").asText();
		isin = n.path("isin").asText();
		wkn = n.path("wkn").asText();
		mainPageUrlName = n.path("url").asText();
		exchange = n.path("exchange").asText();
		actValue = new BigDecimal(n.path("value").asText());
		date = Date.from(LocalDateTime.parse(n.path("date").asText()).atZone(ZoneId.systemDefault()).toInstant());
		exchanges = new LinkedHashMap<>();
		for (final Iterator<Map.Entry<String, JsonNode>> it = n.path("exchanges").fields(); it.hasNext();) {
			final Map.Entry<String, JsonNode> e = it.next();
			exchanges.put(e.getKey(), e.getValue().asText());
		}
	}
}
