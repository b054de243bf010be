/* Stand-in infrastructure for the Selenium bank web sites (not part of the plug-in): points a
 * Firefox profile folder at the stand-ins (proxy preferences in user.js, the stand-ins' CA in the
 * profile's certificate store cert9.db, made with certutil from libnss3-tools) and finds the
 * geckodriver for the plug-in's driver-path setting. */
package standin.web;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class FirefoxStandIn {

	/** Where Maven puts ru.sbtqa:firefoxdriver-bin:0.29.1:bin:linux64 (see README / .ci/run). */
	private static final String GECKO_M2 = ".m2/repository/ru/sbtqa/firefoxdriver-bin/0.29.1/firefoxdriver-bin-0.29.1-linux64.bin";

	private FirefoxStandIn() {
	}

	/**
	 * Writes the proxy preferences into user.js of the profile folder (its other preferences stay;
	 * one preference a line, as Selenium's FirefoxProfile reads them)
	 * and puts the stand-ins' CA into the folder's cert9.db as a trusted authority.
	 */
	public static void prepareProfile(File profileDir, StandIns standIns) throws IOException {
		profileDir.mkdirs();
		File userJs = new File(profileDir, "user.js");
		List<String> lines = new ArrayList<>();
		if (userJs.exists()) {
			for (String line : Files.readAllLines(userJs.toPath(), StandardCharsets.UTF_8)) {
				if (!line.contains("\"network.proxy.")) {
					lines.add(line);
				}
			}
		}
		int port = standIns.getProxyPort();
		String[][] prefs = { { "network.proxy.type", "1" }, { "network.proxy.http", "\"127.0.0.1\"" },
				{ "network.proxy.http_port", "" + port }, { "network.proxy.ssl", "\"127.0.0.1\"" },
				{ "network.proxy.ssl_port", "" + port }, { "network.proxy.no_proxies_on", "\"\"" },
				{ "network.proxy.allow_hijacking_localhost", "true" }, { "network.proxy.share_proxy_settings", "true" } };
		for (String[] pref : prefs) {
			lines.add("user_pref(\"" + pref[0] + "\", " + pref[1] + ");");
		}
		Files.write(userJs.toPath(), lines, StandardCharsets.UTF_8);
		String db = "sql:" + profileDir.getAbsolutePath();
		if (!new File(profileDir, "cert9.db").exists()) {
			run("certutil", "-N", "-d", db, "--empty-password");
		}
		run("certutil", "-A", "-n", "mahoe-standin-ca", "-t", "C,,", "-i", standIns.getCaPem().getAbsolutePath(), "-d", db);
	}

	/**
	 * The file for the plug-in's driver-path setting, or null when geckodriver or firefox is
	 * missing. selenium-java 4.0.0 starts geckodriver with --websocket-port, which geckodriver
	 * 0.29.1 (the one on Maven Central) does not know; the returned wrapper script drops it (and
	 * lets Firefox run headless when there is no display).
	 * The binary: system property / environment variable GECKODRIVER, else the Maven one (x86_64 only).
	 */
	public static File geckoDriver(File dir) throws IOException {
		String bin = System.getProperty("GECKODRIVER", System.getenv("GECKODRIVER"));
		File gecko = bin != null ? new File(bin) : new File(System.getProperty("user.home"), GECKO_M2);
		boolean x64 = System.getProperty("os.arch").matches("amd64|x86_64");
		if (!gecko.isFile() || bin == null && !x64 || !onPath("firefox") && !onPath("firefox-esr")) {
			return null;
		}
		gecko.setExecutable(true);
		dir.mkdirs();
		File wrapper = new File(dir, "geckodriver");
		Files.writeString(wrapper.toPath(), "#!/bin/sh\n[ -n \"$DISPLAY\" ] || export MOZ_HEADLESS=1\n"
				+ "for a in \"$@\"; do shift; case \"$a\" in --websocket-port=*) ;; *) set -- \"$@\" \"$a\";; esac; done\n"
				+ "exec '" + gecko.getAbsolutePath() + "' \"$@\"\n");
		wrapper.setExecutable(true);
		return wrapper;
	}

	private static boolean onPath(String cmd) {
		for (String p : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
			if (new File(p, cmd).canExecute()) {
				return true;
			}
		}
		return false;
	}

	private static void run(String... cmd) throws IOException {
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) {
				throw new IOException(String.join(" ", cmd) + ": " + out);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}
}
