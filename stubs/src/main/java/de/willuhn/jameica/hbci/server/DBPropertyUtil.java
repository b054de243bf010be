/* Stand-in for Hibiscus's DBPropertyUtil (host program, not served by any registry): name/value pairs in the table
   "property" of the store; meta values of objects are named "<META prefix>.<table>.<id>.<key>". */
package de.willuhn.jameica.hbci.server;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public class DBPropertyUtil {
	public enum Prefix {
		META("meta");

		private final String value;

		Prefix(final String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	private DBPropertyUtil() {
	}

	public static String get(final String name, final String defaultValue) throws RemoteException {
		List<Map<String, Object>> rows = HBCIDBServiceImpl.get().query("select content from property where name = ?", new Object[] {name});
		return rows.isEmpty() || rows.get(0).get("content") == null ? defaultValue : rows.get(0).get("content").toString();
	}

	/** Sets the value; null deletes it. */
	public static void set(final String name, final String value) throws RemoteException {
		HBCIDBServiceImpl.get().executeUpdate("delete from property where name = ?", new Object[] {name});
		if (value != null) {
			HBCIDBServiceImpl.get().executeUpdate("insert into property (name, content) values (?, ?)", new Object[] {name, value});
		}
	}
}
