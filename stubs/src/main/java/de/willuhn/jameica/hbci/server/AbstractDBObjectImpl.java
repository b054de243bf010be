/* Stand-in for Hibiscus's database objects (host program, not served by any registry): a row of one table of the
   H2 store, its columns as attributes, with meta values kept in the table "property". */
package de.willuhn.jameica.hbci.server;

import de.willuhn.datasource.GenericObject;
import de.willuhn.datasource.rmi.DBObject;
import de.willuhn.util.ApplicationException;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the columns of one table row in a map and writes them through HBCIDBServiceImpl. Meta
 * values set before the first insert wait in pendingMeta until the row has an id. This stub runs a
 * single check() before every store and none before delete, unlike Jameica's AbstractDBObject, on
 * which Hibiscus builds its objects, which has separate insertCheck, updateCheck and deleteCheck
 * hooks.
 */
public abstract class AbstractDBObjectImpl implements DBObject {
	final String table;
	private String id;
	final Map<String, Object> values = new LinkedHashMap<>();
	/** Meta values set before the object was first stored; written with it. */
	private final Map<String, String> pendingMeta = new LinkedHashMap<>();

	protected AbstractDBObjectImpl(final String table) {
		this.table = table;
	}

	/** Fills this object from a row (column names in lower case) of a query. */
	void load(final Map<String, Object> row) {
		values.putAll(row);
		Object v = values.remove("id");
		id = v == null ? null : v.toString();
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public Object getAttribute(final String name) {
		return "id".equals(name) ? id : values.get(name);
	}

	protected void set(final String name, final Object value) {
		values.put(name, value instanceof Date ? new java.sql.Timestamp(((Date) value).getTime()) : value);
	}

	protected String str(final String name) {
		Object v = values.get(name);
		return v == null ? null : v.toString();
	}

	protected Date date(final String name) {
		Object v = values.get(name);
		return v == null ? null : new Date(((Date) v).getTime());
	}

	protected double dbl(final String name) {
		Object v = values.get(name);
		return v == null ? 0d : ((Number) v).doubleValue();
	}

	protected int integer(final String name) {
		Object v = values.get(name);
		return v == null ? 0 : ((Number) v).intValue();
	}

	protected Integer integerOrNull(final String name) {
		Object v = values.get(name);
		return v == null ? null : ((Number) v).intValue();
	}

	/** Checks the values before storing; the default accepts everything. */
	protected void check() throws ApplicationException {
	}

	@Override
	public void store() throws RemoteException, ApplicationException {
		check();
		if (id == null) {
			id = HBCIDBServiceImpl.get().insert(table, values);
			for (Map.Entry<String, String> m : pendingMeta.entrySet()) {
				setMeta(m.getKey(), m.getValue());
			}
			pendingMeta.clear();
		} else {
			HBCIDBServiceImpl.get().update(table, id, values);
		}
	}

	@Override
	public void delete() throws RemoteException, ApplicationException {
		if (id == null) {
			return;
		}
		HBCIDBServiceImpl.get().executeUpdate("delete from " + table + " where id = ?", new Object[] {Long.valueOf(id)});
		HBCIDBServiceImpl.get().executeUpdate("delete from property where name like ?", new Object[] {metaName("%")});
		id = null;
	}

	private String metaName(final String key) {
		return DBPropertyUtil.Prefix.META.value() + "." + table + "." + id + "." + key;
	}

	public String getMeta(final String key, final String defaultValue) throws RemoteException {
		if (id == null) {
			return pendingMeta.get(key) == null ? defaultValue : pendingMeta.get(key);
		}
		return DBPropertyUtil.get(metaName(key), defaultValue);
	}

	public void setMeta(final String key, final String value) throws RemoteException {
		if (id == null) {
			pendingMeta.put(key, value);
		} else {
			DBPropertyUtil.set(metaName(key), value);
		}
	}

	@Override
	public boolean equals(final Object other) {
		return other != null && other.getClass() == getClass() && id != null && id.equals(((AbstractDBObjectImpl) other).id);
	}

	@Override
	public boolean equals(final GenericObject other) {
		return equals((Object) other);
	}

	@Override
	public int hashCode() {
		return id == null ? System.identityHashCode(this) : (table + id).hashCode();
	}
}
