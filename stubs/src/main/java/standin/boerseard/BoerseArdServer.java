/* Stand-in for the Börse ARD quote service (not reachable here): an HTTP server on 127.0.0.1 that holds
 * its own stocks with their exchange listings and quotes, read from a JSON data file.
 *   GET  /api/search?q=TEXT                 stocks whose name contains TEXT or whose ISIN/WKN is TEXT
 *   GET  /api/quote?id=&isin=&wkn=&url=     a listing by id, else the first listing of the stock by ISIN/WKN/page name
 *   POST /api/quote?id=ID&value=12.34       sets a listing's quote (date = now)
 * 404 when nothing matches. Run: java standin.boerseard.BoerseArdServer [port (8099, 0 = free)] [data file] */
package standin.boerseard;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BoerseArdServer {
	private final ObjectMapper mapper = new ObjectMapper();
	private final JsonNode stocks;
	private final HttpServer server;

	/** @param dataFile the data file, or null for the default data standin/boerseard.json */
	public BoerseArdServer(final int port, final Path dataFile) throws IOException {
		try (InputStream in = dataFile != null ? Files.newInputStream(dataFile)
				: BoerseArdServer.class.getResourceAsStream("/standin/boerseard.json")) {
			stocks = mapper.readTree(in).path("stocks");
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", this::handle);
	}

	public BoerseArdServer start() {
		server.start();
		return this;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private synchronized void handle(final HttpExchange ex) throws IOException {
		final Map<String, String> q = new HashMap<>();
		final String query = ex.getRequestURI().getRawQuery();
		for (final String p : query == null ? new String[0] : query.split("&")) {
			final int i = p.indexOf('=');
			if (i > 0) {
				q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		final String path = ex.getRequestURI().getPath();
		JsonNode answer = null;
		if ("/api/search".equals(path)) {
			final String text = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
			final ArrayNode list = mapper.createArrayNode();
			for (final JsonNode s : stocks) {
				if (!text.isEmpty() && (s.path("name").asText().toLowerCase(Locale.ROOT).contains(text)
						|| text.equalsIgnoreCase(s.path("isin").asText()) || text.equalsIgnoreCase(s.path("wkn").asText()))) {
					list.add(view(s, s.path("listings").get(0)));
				}
			}
			answer = list.isEmpty() ? null : list;
		} else if ("/api/quote".equals(path)) {
			final JsonNode[] found = find(q);
			if (found != null && "POST".equals(ex.getRequestMethod())) {
				((ObjectNode) found[1]).put("value", q.get("value"))
						.put("date", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
			}
			answer = found == null ? null : view(found[0], found[1]);
		}
		final byte[] body = answer == null ? new byte[0] : mapper.writeValueAsBytes(answer);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The stock and listing asked for: the listing by its id, else the stock's first listing by ISIN, WKN or page name. */
	private JsonNode[] find(final Map<String, String> q) {
		for (final JsonNode s : stocks) {
			for (final JsonNode l : s.path("listings")) {
				if (l.path("id").asText().equals(q.get("id"))) {
					return new JsonNode[] { s, l };
				}
			}
		}
		for (final String key : new String[] { "isin", "wkn", "url" }) {
			for (final JsonNode s : stocks) {
				if (!q.getOrDefault(key, "").isEmpty() && s.path(key).asText().equalsIgnoreCase(q.get(key))) {
					return new JsonNode[] { s, s.path("listings").get(0) };
				}
			}
		}
		return null;
	}

	/** One listing of a stock with the stock's data and all its exchanges (name -> listing id). */
	private JsonNode view(final JsonNode stock, final JsonNode listing) {
		final ObjectNode v = mapper.createObjectNode();
		for (final String key : new String[] { "name", "type", "isin", "wkn", "url" }) {
			v.put(key, stock.path(key).asText());
		}
		v.put("id", listing.path("id").asText()).put("exchange", listing.path("exchange").asText())
				.put("value", listing.path("value").asText()).put("date", listing.path("date").asText());
		final ObjectNode exchanges = v.putObject("exchanges");
		for (final JsonNode l : stock.path("listings")) {
			exchanges.put(l.path("exchange").asText(), l.path("id").asText());
		}
		return v;
	}

	public static void main(final String[] args) throws IOException {
		final BoerseArdServer s = new BoerseArdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099,
				args.length > 1 ? Path.of(args[1]) : null).start();
		System.out.println("Börse-ARD-Stand-in läuft auf " + s.getUrl());
	}
}
