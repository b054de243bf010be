/* Stand-in infrastructure for the bank web sites (not part of the plug-in): the stand-ins' own
 * certificate authority and the server certificate for the bank host names, made with the JDK's
 * keytool on this machine. */
package standin.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Files in one folder: ca.p12 (CA key), ca.pem (CA certificate), truststore.p12, server.p12. */
public final class Certificates {

	public static final String PASSWORD = "standin";

	private final File dir;

	/** Makes the files in the folder unless they exist and the server certificate covers all hosts. */
	public Certificates(File dir, Collection<String> hosts) throws IOException {
		this.dir = dir;
		dir.mkdirs();
		File hostList = new File(dir, "hosts.txt");
		String wanted = String.join(",", new TreeSet<>(hosts));
		// Files are remade when server.p12 or hosts.txt is missing, or when the recorded host list
		// lacks a requested host. The CA is reused whenever ca.p12 exists, so a trust store made
		// earlier stays valid.
		if (!getServerStore().exists() || !hostList.exists()
				|| !new TreeSet<>(Arrays.asList(Files.readString(hostList.toPath()).split(","))).containsAll(hosts)) {
			if (!new File(dir, "ca.p12").exists()) {
				keytool(null, "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
						"-dname", "CN=Mahoe Stand-in CA", "-ext", "bc:c", "-keystore", "ca.p12");
				Files.write(getCaPem().toPath(), keytool(null, "-exportcert", "-rfc", "-alias", "ca", "-keystore", "ca.p12"));
				new File(dir, "truststore.p12").delete();
				keytool(null, "-importcert", "-noprompt", "-alias", "standin-ca", "-file", "ca.pem", "-keystore", "truststore.p12");
			}
			getServerStore().delete();
			keytool(null, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
					"-dname", "CN=" + hosts.iterator().next(), "-keystore", "server.p12");
			byte[] csr = keytool(null, "-certreq", "-alias", "server", "-keystore", "server.p12");
			StringBuilder san = new StringBuilder("SAN=");
			for (String host : new TreeSet<>(hosts)) {
				san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
			}
			byte[] cert = keytool(csr, "-gencert", "-rfc", "-alias", "ca", "-keystore", "ca.p12", "-validity", "825",
					"-ext", san.toString(), "-ext", "eku=serverAuth");
			keytool(null, "-importcert", "-noprompt", "-alias", "ca", "-file", "ca.pem", "-keystore", "server.p12");
			File certFile = new File(dir, "server.pem");
			Files.write(certFile.toPath(), cert);
			keytool(null, "-importcert", "-noprompt", "-alias", "server", "-file", "server.pem", "-keystore", "server.p12");
			Files.writeString(hostList.toPath(), wanted);
		}
	}

	public File getCaPem() {
		return new File(dir, "ca.pem");
	}

	public File getTrustStore() {
		return new File(dir, "truststore.p12");
	}

	public File getServerStore() {
		return new File(dir, "server.p12");
	}

	/** SSL context of the stand-ins' HTTPS server. */
	public SSLContext serverContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(getServerStore().toPath())) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private byte[] keytool(byte[] input, String... args) throws IOException {
		List<String> cmd = new ArrayList<>();
		cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		cmd.addAll(Arrays.asList(args));
		cmd.addAll(Arrays.asList("-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD));
		// Stderr is merged into the output only when no input is piped in. The PEM returned for
		// -certreq, and for -gencert fed that request, therefore holds no keytool messages.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(input == null).start();
		if (input != null) {
			p.getOutputStream().write(input);
		}
		p.getOutputStream().close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p.getInputStream().transferTo(out);
		try {
			if (p.waitFor() != 0) {
				throw new IOException("keytool " + args[0] + ": " + out.toString(StandardCharsets.UTF_8));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
		return out.toByteArray();
	}
}
