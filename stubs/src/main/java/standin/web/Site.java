/* Stand-in infrastructure for the bank web sites (not part of the plug-in): a stand-in site that
 * answers for its host names. */
package standin.web;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Site<S> {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Logged-in sessions: session cookie value to the site's session state. */
	private final Map<String, S> sessions = new ConcurrentHashMap<>();

	public abstract List<String> hosts();

	public abstract void handle(Exchange ex) throws IOException;

	/** Name of the site's session cookie. */
	protected abstract String sessionCookie();

	public static String randomId() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	/** The session of any of the request's session cookies: a browser may also send a stale one restored from a file. */
	protected S session(Exchange ex) {
		for (String id : ex.cookies(sessionCookie())) {
			if (sessions.containsKey(id)) {
				return sessions.get(id);
			}
		}
		return null;
	}

	protected void startSession(Exchange ex, S state) {
		String id = randomId() + randomId();
		sessions.put(id, state);
		ex.setCookie(sessionCookie(), id);
	}

	protected void endSession(Exchange ex) {
		for (String id : ex.cookies(sessionCookie())) {
			sessions.remove(id);
		}
	}
}
