/* Replacement of the maker's finanzen library (not fetched): queries the Börse ARD quote service over HTTP.
 * The service's base address is the system property "boerseard.url" (default http://127.0.0.1:8099). */
package de.bravenor.jameica.finanzen.boerseard;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.bravenor.jameica.finanzen.FinanceException;
import de.bravenor.jameica.finanzen.FinanceExceptionType;
import de.bravenor.jameica.finanzen.StockInfoBean;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public final class BoerseArdApi {
	public static final String URL_PROPERTY = "boerseard.url";
	public static final String DEFAULT_URL = "http://127.0.0.1:8099";
	private static final BoerseArdApi INSTANCE = new BoerseArdApi();

	private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
	private final ObjectMapper mapper = new ObjectMapper();

	private BoerseArdApi() {
	}

	public static BoerseArdApi getInstance() {
		return INSTANCE;
	}

	/** Stocks whose name contains the text, or whose ISIN or WKN is the text. */
	public List<ArdStockInfoBean> getSearchResults(final String search) throws FinanceException {
		final List<ArdStockInfoBean> result = new ArrayList<>();
		for (final JsonNode n : get("/api/search?q=" + enc(search), search)) {
			final ArdStockInfoBean bean = new ArdStockInfoBean();
			bean.fill(n);
			result.add(bean);
		}
		return result;
	}

	/**
	 * Fills the bean with the actual value, date and exchanges of its listing (by its id, else by
	 * ISIN, WKN or page name) and returns it.
	 */
	public StockInfoBean getActualValue(final ArdStockInfoBean bean) throws FinanceException {
		final String what = bean.getName() + " (" + bean.getStockExchangeId() + ")";
		bean.fill(get("/api/quote?id=" + enc(bean.getStockExchangeId()) + "&isin=" + enc(bean.getIsin())
				+ "&wkn=" + enc(bean.getWkn()) + "&url=" + enc(bean.getMainPageUrlName()), what));
		return bean;
	}

	private JsonNode get(final String path, final String what) throws FinanceException {
		final String base = System.getProperty(URL_PROPERTY, DEFAULT_URL);
		try {
			final HttpResponse<String> resp = client.send(HttpRequest.newBuilder(URI.create(base + path))
					.timeout(Duration.ofSeconds(30)).GET().build(), HttpResponse.BodyHandlers.ofString());
			if (resp.statusCode() == 404) {
				throw new FinanceException("Keine Daten gefunden: " + what, FinanceExceptionType.DATA_NOT_FOUND, null);
			}
			if (resp.statusCode() != 200) {
				throw new FinanceException("Börse ARD antwortet mit " + resp.statusCode(),
						FinanceExceptionType.CONNECTION_FAILED, null);
			}
			return mapper.readTree(resp.body());
		} catch (final IOException | RuntimeException e) {
			throw new FinanceException("Börse ARD nicht erreichbar: " + e.getMessage(), FinanceExceptionType.CONNECTION_FAILED, e);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new FinanceException("Abfrage abgebrochen", FinanceExceptionType.CONNECTION_FAILED, e);
		}
	}

	private static String enc(final String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
