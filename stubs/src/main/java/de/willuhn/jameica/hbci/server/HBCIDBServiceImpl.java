/* Stand-in for Hibiscus's database service (host program, not served by any registry): the Hibiscus data in an H2
   database in the Jameica work folder. Filters and orders given by callers run as written; values go in as parameters. */
package de.willuhn.jameica.hbci.server;

import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.datasource.rmi.DBObject;
import de.willuhn.jameica.hbci.rmi.AuslandsUeberweisung;
import de.willuhn.jameica.hbci.rmi.HBCIDBService;
import de.willuhn.jameica.hbci.rmi.Konto;
import de.willuhn.jameica.hbci.rmi.Kontoauszug;
import de.willuhn.jameica.hbci.rmi.Nachricht;
import de.willuhn.jameica.hbci.rmi.Umsatz;
import de.willuhn.jameica.system.Application;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class HBCIDBServiceImpl implements HBCIDBService {
	private static final String[] TABLES = {
			"create table if not exists konto (id identity primary key, kontonummer varchar(40), unterkonto varchar(40),"
					+ " blz varchar(15), name varchar(255), bezeichnung varchar(255), kundennummer varchar(255),"
					+ " waehrung varchar(6), iban varchar(40), bic varchar(15), backend_class varchar(255), acctype int,"
					+ " flags int, kommentar varchar(1000), saldo double, saldo_available double, saldo_datum timestamp)",
			"create table if not exists umsatz (id identity primary key, konto_id bigint, empfaenger_name varchar(255),"
					+ " betrag double, zweck varchar(255), zweck2 varchar(255), zweck3 varchar(4000), datum timestamp,"
					+ " valuta timestamp, saldo double, art varchar(255), kommentar varchar(4000), flags int)",
			"create table if not exists kontoauszug (id identity primary key, konto_id bigint, ausgefuehrt_am timestamp,"
					+ " kommentar varchar(1000), pfad varchar(1000), dateiname varchar(255), von timestamp, bis timestamp,"
					+ " jahr int, nummer int, name1 varchar(255), name2 varchar(255), name3 varchar(255),"
					+ " erstellungsdatum timestamp, format varchar(10), gelesen_am timestamp)",
			"create table if not exists nachricht (id identity primary key, blz varchar(15), nachricht clob,"
					+ " datum timestamp, gelesen int)",
			"create table if not exists auslandsueberweisung (id identity primary key, konto_id bigint,"
					+ " empfaenger_konto varchar(40), empfaenger_name varchar(255), empfaenger_bic varchar(15), betrag double,"
					+ " zweck varchar(255), termin timestamp, banktermin int, umbuchung int, ausgefuehrt int,"
					+ " ausgefuehrt_am timestamp)",
			"create table if not exists protokoll (id identity primary key, konto_id bigint, kommentar varchar(1000),"
					+ " datum timestamp, typ int)",
			"create table if not exists property (name varchar(1000) primary key, content varchar(4000))"};

	private static final Map<Class<?>, Supplier<AbstractDBObjectImpl>> TYPES = Map.of(Konto.class, KontoImpl::new,
			Umsatz.class, UmsatzImpl::new, Kontoauszug.class, KontoauszugImpl::new, Nachricht.class, NachrichtImpl::new,
			AuslandsUeberweisung.class, AuslandsUeberweisungImpl::new);

	private static HBCIDBServiceImpl instance;

	private final Connection conn;

	private HBCIDBServiceImpl(final File dir) throws SQLException {
		dir.mkdirs();
		conn = DriverManager.getConnection("jdbc:h2:" + new File(dir, "hibiscus").getAbsolutePath(), "hibiscus", "");
		try (Statement st = conn.createStatement()) {
			for (String sql : TABLES) {
				st.execute(sql);
			}
		}
	}

	/** The one database of this program, in the folder "hibiscus" of the Jameica work folder. */
	public static synchronized HBCIDBServiceImpl get() throws RemoteException {
		if (instance == null) {
			try {
				instance = new HBCIDBServiceImpl(new File(Application.getConfig().getWorkDir(), "hibiscus"));
			} catch (SQLException e) {
				throw new RemoteException("Datenbank kann nicht geöffnet werden", e);
			}
		}
		return instance;
	}

	/** Closes the database, e.g. at shut-down; the next get() opens it again. */
	public static synchronized void close() throws SQLException {
		if (instance != null) {
			instance.conn.close();
			instance = null;
		}
	}

	static AbstractDBObjectImpl newObject(final Class<?> type) throws RemoteException {
		Supplier<AbstractDBObjectImpl> s = TYPES.get(type);
		if (s == null) {
			throw new RemoteException("unknown type " + type.getName());
		}
		return s.get();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends DBObject> T createObject(final Class<? extends DBObject> type, final String id) throws RemoteException {
		AbstractDBObjectImpl o = newObject(type);
		if (id != null) {
			List<Map<String, Object>> rows = query("select * from " + o.table + " where id = ?", new Object[] {Long.valueOf(id)});
			if (rows.isEmpty()) {
				// An id with no row gives a plain RemoteException in this stub. Jameica's
				// datasource throws ObjectNotFoundException, a subclass of RemoteException, so
				// code that catches only that subclass will not catch this.
				throw new RemoteException("object not found: " + o.table + " " + id);
			}
			o.load(rows.get(0));
		}
		return (T) o;
	}

	@Override
	public <T extends DBObject> DBIterator<T> createList(final Class<? extends DBObject> type) throws RemoteException {
		return new DBIteratorImpl<>(type, newObject(type).table);
	}

	@Override
	public synchronized int executeUpdate(final String sql, final Object[] params) throws RemoteException {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new RemoteException(sql, e);
		}
	}

	synchronized List<Map<String, Object>> query(final String sql, final Object[] params) throws RemoteException {
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			List<Map<String, Object>> rows = new ArrayList<>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Object v = rs.getObject(i);
					row.put(md.getColumnLabel(i).toLowerCase(), v instanceof java.sql.Clob ? rs.getString(i) : v);
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new RemoteException(sql, e);
		}
	}

	synchronized String insert(final String table, final Map<String, Object> values) throws RemoteException {
		String sql = "insert into " + table + " (" + String.join(", ", values.keySet()) + ") values ("
				+ String.join(", ", values.keySet().stream().map(k -> "?").toArray(String[]::new)) + ")";
		if (values.isEmpty()) {
			sql = "insert into " + table + " default values";
		}
		try (PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			int i = 1;
			for (Object v : values.values()) {
				ps.setObject(i++, v);
			}
			ps.executeUpdate();
			try (ResultSet keys = ps.getGeneratedKeys()) {
				keys.next();
				return keys.getString(1);
			}
		} catch (SQLException e) {
			throw new RemoteException(sql, e);
		}
	}

	void update(final String table, final String id, final Map<String, Object> values) throws RemoteException {
		if (values.isEmpty()) {
			return;
		}
		List<Object> params = new ArrayList<>(values.values());
		params.add(Long.valueOf(id));
		executeUpdate("update " + table + " set " + String.join(" = ?, ", values.keySet()) + " = ? where id = ?",
				params.toArray());
	}

	private PreparedStatement prepare(final String sql, final Object[] params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; params != null && i < params.length; i++) {
			ps.setObject(i + 1, params[i] instanceof java.util.Date && !(params[i] instanceof java.sql.Timestamp)
					? new java.sql.Timestamp(((java.util.Date) params[i]).getTime()) : params[i]);
		}
		return ps;
	}
}
