/*
 * Keeps collections, arrays and maps inside a JSON object as JSON arrays and objects, and reads
 * them back as typed Java lists, arrays, sets and maps. The writers convert when the value is put,
 * and each returns this so calls can be chained. Every list reader goes through getArrayList,
 * which turns each element into the requested type with convert.
 */
package com.manageengine.passtrix.framework.Threads;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A job's properties: a JSON object that also keeps lists, arrays and maps, and gives them back
 * typed.
 */
public class PMPJSON extends JSONObject {

    public PMPJSON() {
        super();
    }

    public PMPJSON putArrayList(String key, Collection<?> list) {
        // A null list is passed to put as null, which removes the key in org.json, so getArrayList
        // later answers null.
        super.put(key, list == null ? null : new JSONArray(list));
        return this;
    }

    public PMPJSON putArray(String key, Object[] array) {
        super.put(key, array == null ? null : new JSONArray(array));
        return this;
    }

    public PMPJSON putHashMap(String key, Map<?, ?> map) {
        return putMap(key, map);
    }

    /**
     * Keeps the map as JSON text, as the jobs read it back: keys and values as strings, an array
     * or collection value as a list of them.
     */
    public PMPJSON putMap(String key, Map<?, ?> map) {
        JSONObject json = map == null ? null : new JSONObject();
        if (map != null) {
            // Keys become their String.valueOf text and plain values their toString, so {1=2L} is
            // stored as {"1":"2"} and a nested map is stored as its text. Null, collections and
            // arrays go through JSONObject.wrap, because put with a null value would drop the key.
            map.forEach((k, v) -> json.put(String.valueOf(k), v == null || v instanceof Collection || v.getClass().isArray() ? JSONObject.wrap(v) : v.toString()));
        }
        // A null map removes the key, as the other writers do.
        super.put(key, (Object) json);
        return this;
    }

    public PMPJSON putHashTable(String key, Hashtable<?, ?> table) {
        return putMap(key, table);
    }

    /**
     * The list stored under key, each element turned into the given type (String or a number
     * type); null when the key holds no list.
     */
    public <E> ArrayList<E> getArrayList(String key, Class<E> type) {
        // optJSONArray answers null both for a missing key and for a non-array value, so a key
        // written by putMap also reads as null here.
        JSONArray array = optJSONArray(key);
        if (array == null) {
            return null;
        }
        ArrayList<E> list = new ArrayList<E>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // One element that cannot be converted stops the whole read with an exception; for
            // example, [5, "7", null] read as Long gives [5L, 7L, null].
            list.add(convert(array.opt(i), type));
        }
        return list;
    }

    public String[] getStringArray(String key) {
        ArrayList<String> list = getArrayList(key, String.class);
        return list == null ? null : list.toArray(new String[0]);
    }

    public Long[] getLongArray(String key) {
        ArrayList<Long> list = getArrayList(key, Long.class);
        return list == null ? null : list.toArray(new Long[0]);
    }

    public <E> HashSet<E> getHashSet(String key, Class<E> type) {
        ArrayList<E> list = getArrayList(key, type);
        // Duplicates collapse, so [1, 1, 2] read as Long gives {1, 2}.
        return list == null ? null : new HashSet<E>(list);
    }

    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> getMap(String key) {
        Object value = opt(key);
        if (value instanceof JSONObject) {
            // Only an object value gives a map. toMap turns nested JSON into Java maps and lists;
            // K and V are not checked, so keys come back as String whatever K is.
            return (Map<K, V>) ((JSONObject) value).toMap();
        }
        return null;
    }

    public <K, V> HashMap<K, V> getHashMap(String key) {
        Map<K, V> map = getMap(key);
        if (map == null || map instanceof HashMap) {
            return (HashMap<K, V>) map;
        }
        return new HashMap<K, V>(map);
    }

    public <K, V> Hashtable<K, V> getHashTable(String key) {
        Map<K, V> map = getMap(key);
        if (map == null || map instanceof Hashtable) {
            return (Hashtable<K, V>) map;
        }
        // Hashtable refuses nulls, so a JSON null among the values makes this copy throw
        // NullPointerException.
        return new Hashtable<K, V>(map);
    }

    private static <E> E convert(Object value, Class<E> type) {
        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        }
        // A value already of the type is returned as it is.
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        String text = value.toString();
        if (type == String.class) {
            return type.cast(text);
        }
        if (type == Long.class) {
            // Numbers go through longValue, so 3.9 gives 3L; text is trimmed and parsed, so " 42"
            // gives 42L and "abc" throws NumberFormatException.
            return type.cast(value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(text.trim()));
        }
        if (type == Integer.class) {
            // intValue keeps only the low 32 bits, so a value above Integer.MAX_VALUE comes back
            // changed.
            return type.cast(value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(text.trim()));
        }
        if (type == Boolean.class) {
            // Only the text true, in any case, gives TRUE; every other text gives FALSE.
            return type.cast(Boolean.valueOf(text));
        }
        throw new ClassCastException("Cannot read " + value.getClass().getName() + " as " + type.getName());
    }
}
