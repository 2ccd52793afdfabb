// Stand-in for the maker's persistence framework: the values of one row of one table, with the values
// it had when read (to write back only the changes) and key placeholders for a new row.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.internal.UniqueValueHolder;

import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Row implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private final String tableName;
    /** The alias the row was read under, when not the table's name. */
    private String tableAlias;
    /** Column name (upper case) to value, in the table's column order. */
    private LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
    /** The values as read from the database; null for a row not read from it. */
    private LinkedHashMap<String, Object> originalValues;
    private LinkedHashSet<String> changed = new LinkedHashSet<String>();
    private transient TableDefinition definition;

    /** A row of no table yet (the code assigns a real row to the variable before use). */
    public Row() {
        this.tableName = "";
    }

    /** A new row; a key column the database generates holds a UniqueValueHolder until the row is added. */
    public Row(String tableName) {
        this.tableName = tableName;
        TableDefinition td = getDefinition();
        if (td != null) {
            for (ColumnDefinition cd : td.getColumnList()) {
                values.put(key(cd.getColumnName()), cd.getUniqueValueGeneration() != null
                        ? new UniqueValueHolder(tableName, cd.getColumnName()) : null);
            }
        }
    }

    /** A row as read from the database. */
    Row(String tableName, String tableAlias, Map<String, Object> read) {
        this.tableName = tableName;
        this.tableAlias = tableAlias;
        for (Map.Entry<String, Object> e : read.entrySet()) {
            values.put(key(e.getKey()), e.getValue());
        }
        originalValues = new LinkedHashMap<String, Object>(values);
    }

    static String key(String column) {
        return column.toUpperCase(Locale.ROOT);
    }

    TableDefinition getDefinition() {
        if (definition == null) {
            definition = MetaDataUtil.findTableDefinition(tableName);
        }
        return definition;
    }

    public String getTableName() {
        return tableName;
    }

    String getTableAlias() {
        return tableAlias == null ? tableName : tableAlias;
    }

    void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    /** Whether the row is of the table of this name or alias. */
    public boolean isOfTable(String name) {
        return tableName.equalsIgnoreCase(name) || (tableAlias != null && tableAlias.equalsIgnoreCase(name));
    }

    public Object get(String columnName) {
        return values.get(key(columnName));
    }

    /** The value of the column at the given position (from 1). */
    public Object get(int columnIndex) {
        return new ArrayList<Object>(values.values()).get(columnIndex - 1);
    }

    public void set(String columnName, Object value) {
        String k = key(columnName);
        TableDefinition td = getDefinition();
        if (td != null && !values.containsKey(k) && td.getColumnDefinitionByName(columnName) == null) {
            throw new IllegalArgumentException("Unknown column " + columnName + " in table " + tableName);
        }
        values.put(k, value);
        changed.add(k);
    }

    public void set(int columnIndex, Object value) {
        set(getColumns().get(columnIndex - 1), value);
    }

    /** Sets each column of the map. */
    public void setAll(Map<?, ?> columnValues) {
        for (Map.Entry<?, ?> e : columnValues.entrySet()) {
            set(String.valueOf(e.getKey()), e.getValue());
        }
    }

    /** Sets the columns in the table's column order, the first value to the first column. */
    public void setAll(List<?> columnValues) {
        for (int i = 0; i < columnValues.size(); i++) {
            set(i + 1, columnValues.get(i));
        }
    }

    public String getString(String columnName) {
        Object v = get(columnName);
        return v == null ? null : v.toString();
    }

    public Long getLong(String columnName) {
        Object v = get(columnName);
        if (v == null || v instanceof UniqueValueHolder && ((UniqueValueHolder) v).getValue() == null) {
            return null;
        }
        if (v instanceof UniqueValueHolder) {
            v = ((UniqueValueHolder) v).getValue();
        }
        return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : Long.valueOf(v.toString().trim());
    }

    public String getString(int columnIndex) {
        return getString(getColumns().get(columnIndex - 1));
    }

    public Long getLong(int columnIndex) {
        return getLong(getColumns().get(columnIndex - 1));
    }

    public Integer getInt(int columnIndex) {
        return getInt(getColumns().get(columnIndex - 1));
    }

    public Integer getInt(String columnName) {
        Object v = get(columnName);
        if (v == null) {
            return null;
        }
        return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : Integer.valueOf(v.toString().trim());
    }

    public Boolean getBoolean(String columnName) {
        Object v = get(columnName);
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return Boolean.valueOf(v.toString().trim());
    }

    public Timestamp getTimestamp(String columnName) {
        Object v = get(columnName);
        if (v == null || v instanceof Timestamp) {
            return (Timestamp) v;
        }
        if (v instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) v).getTime());
        }
        if (v instanceof Number) {
            return new Timestamp(((Number) v).longValue());
        }
        return Timestamp.valueOf(v.toString());
    }

    /** The bytes of a binary column (or the text of another) as a stream. */
    public java.io.InputStream getBlob(String columnName) {
        Object v = get(columnName);
        if (v == null || v instanceof java.io.InputStream) {
            return (java.io.InputStream) v;
        }
        byte[] bytes = v instanceof byte[] ? (byte[]) v : v.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return new java.io.ByteArrayInputStream(bytes);
    }

    public BigDecimal getBigDecimal(String columnName) {
        Object v = get(columnName);
        return v == null ? null : new BigDecimal(v.toString());
    }

    /** The column names, in the table's order. */
    public List<String> getColumns() {
        return new ArrayList<String>(values.keySet());
    }

    public List<Object> getValues() {
        return new ArrayList<Object>(values.values());
    }

    public List<String> getPKColumns() {
        TableDefinition td = getDefinition();
        if (td == null || td.getPrimaryKey() == null) {
            return Collections.emptyList();
        }
        List<String> pk = new ArrayList<String>();
        for (Object c : td.getPrimaryKey().getColumnList()) {
            pk.add(key(c.toString()));
        }
        return pk;
    }

    /** The framework's data type of the column (CHAR, SCHAR, BIGINT ...), or null when unknown. */
    public String getColumnType(String columnName) {
        TableDefinition td = getDefinition();
        ColumnDefinition cd = td == null ? null : td.getColumnDefinitionByName(columnName);
        return cd == null ? null : cd.getDataType();
    }

    public Object getOriginalValue(String columnName) {
        return originalValues == null ? null : originalValues.get(key(columnName));
    }

    public Object getOriginalValue(int columnIndex) {
        return getOriginalValue(getColumns().get(columnIndex - 1));
    }

    /** The values as read, in column order (the current values for a row not read from the database). */
    public List<Object> getOriginalValues() {
        List<Object> list = new ArrayList<Object>();
        for (String c : values.keySet()) {
            list.add(originalValues == null ? values.get(c) : originalValues.get(c));
        }
        return list;
    }

    /** The positions (from 1) of the columns set since the row was read or added. */
    public List<Integer> getChangedColumnIndices() {
        List<Integer> indices = new ArrayList<Integer>();
        int i = 1;
        for (String c : values.keySet()) {
            if (changed.contains(c)) {
                indices.add(i);
            }
            i++;
        }
        return indices;
    }

    Set<String> getChangedColumns() {
        return changed;
    }

    boolean isNew() {
        return originalValues == null;
    }

    /** After a write: the current values become the values as read. */
    void markStored() {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() instanceof UniqueValueHolder && ((UniqueValueHolder) e.getValue()).getValue() != null) {
                e.setValue(((UniqueValueHolder) e.getValue()).getValue());
            }
        }
        originalValues = new LinkedHashMap<String, Object>(values);
        changed.clear();
    }

    Map<String, Object> valueMap() {
        return values;
    }

    public JSONObject getAsJSON() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            json.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
        }
        return json;
    }

    @Override
    public Object clone() {
        try {
            Row r = (Row) super.clone();
            r.values = new LinkedHashMap<String, Object>(values);
            r.originalValues = originalValues == null ? null : new LinkedHashMap<String, Object>(originalValues);
            r.changed = new LinkedHashSet<String>(changed);
            return r;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rows are equal when they are of the same table and hold the same values. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Row && ((Row) o).tableName.equalsIgnoreCase(tableName) && ((Row) o).values.equals(values);
    }

    @Override
    public int hashCode() {
        return tableName.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
