// Stand-in for the maker's persistence framework: values cached under a key, dropped when asked (by
// key) or when a table they were read from is named.
package com.adventnet.persistence.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheRepository {

    private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();
    private final Map<String, List<String>> tablesOfKey = new ConcurrentHashMap<String, List<String>>();

    /** Caches the value; tableNames are the tables it was read from (a change to them drops it). */
    public void addToCache(String key, Object value, List tableNames) {
        values.put(key, value);
        List<String> tables = new ArrayList<String>();
        if (tableNames != null) {
            for (Object t : tableNames) {
                tables.add(t.toString().toLowerCase(Locale.ROOT));
            }
        }
        tablesOfKey.put(key, tables);
    }

    public Object getFromCache(String key) {
        return values.get(key);
    }

    public void removeCachedData(String key) {
        values.remove(key);
        tablesOfKey.remove(key);
    }

    /** Drops every value read from any of the tables. */
    public void removeCachedData(List tableNames) {
        for (Object t : tableNames) {
            String table = t.toString().toLowerCase(Locale.ROOT);
            for (Map.Entry<String, List<String>> e : tablesOfKey.entrySet()) {
                if (e.getValue().contains(table)) {
                    removeCachedData(e.getKey());
                }
            }
        }
    }

    public void clearCachedData() {
        values.clear();
        tablesOfKey.clear();
    }
}
