/* Stand-in for Jameica's DBIterator (host program, not served by any registry): a query over one table of the H2 store.
   Filters and the order clause are the caller's SQL, run as written; their values go in as parameters. */
package de.willuhn.jameica.hbci.server;

import de.willuhn.datasource.rmi.DBIterator;
import de.willuhn.datasource.rmi.DBObject;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBIteratorImpl<T extends DBObject> implements DBIterator<T> {
	private final Class<?> type;
	private final String table;
	private final List<String> filters = new ArrayList<>();
	private final List<Object> params = new ArrayList<>();
	private String order = "";
	private List<T> list;
	private int pos;

	DBIteratorImpl(final Class<?> type, final String table) {
		this.type = type;
		this.table = table;
	}

	@Override
	public void addFilter(final String filter, final Object... values) {
		filters.add("(" + filter + ")");
		if (values != null) {
			params.addAll(List.of(values));
		}
		list = null;
	}

	@Override
	public void setOrder(final String order) {
		this.order = order == null ? "" : " " + order;
		list = null;
	}

	@SuppressWarnings("unchecked")
	private List<T> list() throws RemoteException {
		if (list == null) {
			String where = filters.isEmpty() ? "" : " where " + String.join(" and ", filters);
			list = new ArrayList<>();
			for (Map<String, Object> row : HBCIDBServiceImpl.get().query("select * from " + table + where + order,
					params.toArray())) {
				AbstractDBObjectImpl o = HBCIDBServiceImpl.newObject(type);
				o.load(row);
				list.add((T) o);
			}
			pos = 0;
		}
		return list;
	}

	@Override
	public boolean hasNext() throws RemoteException {
		return pos < list().size();
	}

	@Override
	public T next() throws RemoteException {
		return list().get(pos++);
	}

	@Override
	public int size() throws RemoteException {
		return list().size();
	}

	@Override
	public void begin() {
		pos = 0;
	}
}
