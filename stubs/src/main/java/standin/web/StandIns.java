/* Stand-in infrastructure for the bank web sites (not part of the plug-in): starts, on loopback
 * only, an HTTP proxy and an HTTPS server that answers for the bank host names with a certificate
 * of the stand-ins' own CA. The proxy tunnels CONNECT host:443 (and forwards plain http requests)
 * for the hosts of the started sites to that server, which hands each request by its Host header
 * to the bank's stand-in site. The plug-in reaches it only through settings: Jameica's proxy
 * setting (HtmlUnit) or the Firefox profile, with the CA trusted through javax.net.ssl.trustStore
 * or the profile's certificate store. */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import standin.bcee.BceeSite;
import standin.bos.BosSite;
import standin.bsh.BshSite;
import standin.santander.SantanderSite;
import standin.targobank.TargoBankSite;

public final class StandIns {

	/** Host names of all bank sites the plug-in calls; the server certificate covers them all. */
	public static final List<String> BANK_HOSTS = Arrays.asList("www.schwaebisch-hall.de", "bcee.snet.lu",
			"banking.bankofscotland.de", "meine.santander.de", "onlinebanking.santander-direkt.de",
			"securebank.santander.de", "www.targobank.de");

	/** The sites main() can start: name -> factory taking the data file (null = built-in data). */
	public static final Map<String, Function<File, Site<?>>> SITES = new LinkedHashMap<>();
	static {
		SITES.put("bsh", BshSite::new);
		SITES.put("bcee", BceeSite::new);
		SITES.put("santander", SantanderSite::new);
		SITES.put("targobank", TargoBankSite::new);
		SITES.put("bos", BosSite::new);
	}

	private final Map<String, Site<?>> byHost = new LinkedHashMap<>();
	private final Certificates certificates;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin");
		t.setDaemon(true);
		return t;
	});
	private final HttpsServer https;
	private final HttpServer http;
	private final ServerSocket proxy;

	private StandIns(File dir, List<Site<?>> sites) throws Exception {
		Set<String> hosts = new LinkedHashSet<>(BANK_HOSTS);
		for (Site<?> site : sites) {
			for (String host : site.hosts()) {
				byHost.put(host, site);
				hosts.add(host);
			}
		}
		certificates = new Certificates(dir, hosts);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(certificates.serverContext()));
		http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
		for (HttpServer server : new HttpServer[] { https, http }) {
			server.createContext("/", this::dispatch);
			server.setExecutor(pool);
			server.start();
		}
		proxy = new ServerSocket(Integer.getInteger("standin.port", 0), 50, loopback);
		pool.execute(this::acceptProxy);
	}

	/** Starts the proxy and the HTTPS server for the given sites; certificates are kept in dir. */
	public static StandIns start(File dir, Site<?>... sites) throws Exception {
		return new StandIns(dir, Arrays.asList(sites));
	}

	/** Folder of the certificates: system property standin.dir, else mahoe-standin in the temp folder. */
	public static File defaultDir() {
		return new File(System.getProperty("standin.dir", new File(System.getProperty("java.io.tmpdir"), "mahoe-standin").getPath()));
	}

	public int getProxyPort() {
		return proxy.getLocalPort();
	}

	/** The CA certificate (PEM), e.g. for a Firefox profile's certificate store. */
	public File getCaPem() {
		return certificates.getCaPem();
	}

	/** PKCS12 trust store holding the CA, password {@link Certificates#PASSWORD}. */
	public File getTrustStore() {
		return certificates.getTrustStore();
	}

	/** Lets this JVM's default SSL trust (used by HtmlUnit) trust the stand-ins' CA. */
	public void trustInThisJvm() {
		System.setProperty("javax.net.ssl.trustStore", getTrustStore().getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", Certificates.PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException ignored) {
			// closing anyway
		}
		https.stop(0);
		http.stop(0);
		pool.shutdownNow();
	}

	private void dispatch(HttpExchange he) throws IOException {
		try {
			Exchange ex = new Exchange(he);
			Site<?> site = byHost.get(ex.host());
			if (site == null) {
				ex.notFound();
			} else {
				site.handle(ex);
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			he.sendResponseHeaders(500, -1);
		} finally {
			he.close();
		}
	}

	private void acceptProxy() {
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				pool.execute(() -> serveProxy(client));
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** One proxy connection: CONNECT to a known host is tunnelled to the HTTPS server, an absolute
	 * http:// request to a known host is passed to the plain HTTP server, all else gets 502. */
	private void serveProxy(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			String head = readHead(in);
			String[] first = head.substring(0, head.indexOf("\r\n")).split(" ");
			String target = first.length == 3 ? first[1] : "";
			boolean connect = "CONNECT".equals(first[0]);
			String host = connect ? target.replaceFirst(":\\d+$", "")
					: target.replaceFirst("^http://([^/:]+).*$", "$1");
			if (!byHost.containsKey(host.toLowerCase()) || !(connect || target.startsWith("http://"))) {
				out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			try (Socket server = new Socket(InetAddress.getLoopbackAddress(), (connect ? https : http).getAddress().getPort())) {
				if (connect) {
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				} else {
					// origin form, one request per connection
					String rest = head.substring(head.indexOf("\r\n") + 2).replaceAll("(?im)^(proxy-)?connection:.*\r\n", "");
					String path = target.replaceFirst("^http://[^/]+", "");
					server.getOutputStream().write((first[0] + " " + (path.isEmpty() ? "/" : path) + " " + first[2]
							+ "\r\nConnection: close\r\n" + rest).getBytes(StandardCharsets.ISO_8859_1));
				}
				pool.execute(() -> pipe(in, server));
				server.getInputStream().transferTo(out);
			}
		} catch (IOException e) {
			// connection ended
		}
	}

	private static void pipe(InputStream in, Socket to) {
		try {
			in.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// connection ended
		}
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0) {
			buf.write(b);
			int n = buf.size();
			byte[] a = buf.toByteArray();
			if (n >= 4 && a[n - 4] == '\r' && a[n - 3] == '\n' && a[n - 2] == '\r' && a[n - 1] == '\n') {
				break;
			}
		}
		return buf.toString(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Starts the stand-ins and prints the proxy port (fixed by -Dstandin.port=N), the CA file and the
	 * options that point the host at them. Arguments: site names
	 * (bsh, bcee, ...), each optionally as name=data-file.json; none = all sites with built-in data.
	 */
	public static void main(String[] args) throws Exception {
		List<Site<?>> sites = new ArrayList<>();
		for (String arg : args.length == 0 ? SITES.keySet().toArray(new String[0]) : args) {
			String[] kv = arg.split("=", 2);
			Function<File, Site<?>> factory = SITES.get(kv[0]);
			if (factory == null) {
				throw new IllegalArgumentException("unknown site " + kv[0] + ", known: " + SITES.keySet());
			}
			sites.add(factory.apply(kv.length == 2 ? new File(kv[1]) : null));
		}
		StandIns s = new StandIns(defaultDir(), sites);
		System.out.println("proxy 127.0.0.1:" + s.getProxyPort());
		System.out.println("ca " + s.getCaPem().getAbsolutePath());
		System.out.println("host options: -Djameica.proxy=127.0.0.1:" + s.getProxyPort() + " -Djavax.net.ssl.trustStore="
				+ s.getTrustStore().getAbsolutePath() + " -Djavax.net.ssl.trustStorePassword=" + Certificates.PASSWORD
				+ " -Djavax.net.ssl.trustStoreType=PKCS12");
		String profile = System.getProperty("standin.ffProfile");
		if (profile != null) {
			FirefoxStandIn.prepareProfile(new File(profile), s);
			System.out.println("Firefox profile " + profile + " points at the stand-ins; geckodriver for the plug-in's setting: "
					+ FirefoxStandIn.geckoDriver(defaultDir()));
		}
		System.out.flush();
		Thread.currentThread().join();
	}
}
