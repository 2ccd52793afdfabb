// Stand-in for the maker's persistence framework: the placeholder a new row holds for a key value the
// database generates; it holds the real value once the row is added.
package com.adventnet.persistence.internal;

import java.io.Serializable;

public class UniqueValueHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    private String generatorName;
    private String tableName;
    private String columnName;
    private Object value;

    public UniqueValueHolder() {
    }

    public UniqueValueHolder(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.generatorName = tableName + "." + columnName;
    }

    public String getGeneratorName() {
        return generatorName;
    }

    public void setGeneratorName(String generatorName) {
        this.generatorName = generatorName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /** The generated value, or null before the row is added. */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value != null ? value.toString() : "UniqueValueHolder:" + generatorName + "@" + Integer.toHexString(System.identityHashCode(this));
    }
}
