// Stand-in for the maker's web client framework: rows of configuration tables read once and kept.
package com.adventnet.client.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataUtils {

	private static final Map<String, DataObject> CACHE = new ConcurrentHashMap<>();

	private DataUtils() {
	}

	/**
	 * The rows of {@code tableName} whose {@code columnName} equals the value, read from the
	 * database on first use and kept in the named cache afterwards.
	 */
	public static DataObject getFromCache(String cacheName, String tableName, String columnName, Object value) throws Exception {
		String key = cacheName + '|' + tableName + '|' + columnName + '|' + value;
		DataObject cached = CACHE.get(key);
		if (cached == null) {
			cached = LookUpUtil.getPersistence().get(tableName, new Criteria(Column.getColumn(tableName, columnName), value, 0));
			CACHE.put(key, cached);
		}
		return (DataObject) cached.clone();
	}

	/** Forgets everything kept in the named cache. */
	public static void clearCache(String cacheName) {
		CACHE.keySet().removeIf(k -> k.startsWith(cacheName + '|'));
	}
}
