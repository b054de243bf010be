/* Replacement of the maker's finanzen library (not fetched): what a quote service tells about a stock. */
package de.bravenor.jameica.finanzen;

import java.math.BigDecimal;
import java.util.Date;

public class StockInfoBean {
	protected String name;
	protected String type;
	protected String isin;
	protected String wkn;
	/** Name of the exchange the actual value comes from. */
	protected String exchange;
	protected BigDecimal actValue;
	protected Date date;

	public String getName() { return name; }
	public void setName(final String name) { this.name = name; }
	public String getType() { return type; }
	public String getIsin() { return isin; }
	public void setIsin(final String isin) { this.isin = isin; }
	public String getWkn() { return wkn; }
	public void setWkn(final String wkn) { this.wkn = wkn; }
	public String getExchange() { return exchange; }
	public BigDecimal getActValue() { return actValue; }
	public Date getDate() { return date; }
}
