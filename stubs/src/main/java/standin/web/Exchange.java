/* Stand-in infrastructure for the bank web sites (not part of the plug-in): one HTTP request to a
 * stand-in site and its answer. */
package standin.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Exchange {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final HttpExchange ex;
	private final Map<String, String> params = new LinkedHashMap<>();

	Exchange(HttpExchange ex) throws IOException {
		this.ex = ex;
		parse(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private void parse(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			// A repeated name keeps its last value. Form fields overwrite query parameters of the
			// same name because the body is parsed second.
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	public String method() {
		return ex.getRequestMethod();
	}

	public String host() {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
	}

	public String path() {
		return ex.getRequestURI().getPath();
	}

	/** Query or form parameter. */
	public String param(String name) {
		return params.get(name);
	}

	public String cookie(String name) {
		List<String> values = cookies(name);
		return values.isEmpty() ? null : values.get(0);
	}

	/** Every value the browser sent under the name (e.g. a restored older cookie beside the one the site set). */
	public List<String> cookies(String name) {
		List<String> values = new ArrayList<>();
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String line : cookies) {
				for (String c : line.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(name)) {
						values.add(kv[1]);
					}
				}
			}
		}
		return values;
	}

	public void setCookie(String name, String value) {
		ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/; Secure; HttpOnly");
	}

	public void send(int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		// HttpExchange reads -1 as no body, while 0 would mean a chunked body of any length, so an
		// empty redirect sends no body.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public void json(Object value) throws IOException {
		send(200, "application/json;charset=UTF-8", MAPPER.writeValueAsBytes(value));
	}

	public void html(String html) throws IOException {
		send(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	public void text(int status, String contentType, String text, Charset charset) throws IOException {
		send(status, contentType, text.getBytes(charset));
	}

	public void redirect(String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		send(302, "text/plain", new byte[0]);
	}

	public void notFound() throws IOException {
		send(404, "text/plain", ("Not found: " + path()).getBytes(StandardCharsets.UTF_8));
	}
}
