// Stand-in for the maker's persistence framework: a column of a table as the database describes it.
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;

public class ColumnDefinition implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private String tableName;
    private String columnName;
    /** The framework's type name: CHAR, NCHAR, SCHAR, INTEGER, BIGINT, BOOLEAN, TIMESTAMP ... */
    private String dataType;
    private int sqlType;
    private int maxLength;
    private boolean nullable = true;
    private Object defaultValue;
    private UniqueValueGeneration uniqueValueGeneration;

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

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getSQLType() {
        return sqlType;
    }

    public void setSQLType(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public UniqueValueGeneration getUniqueValueGeneration() {
        return uniqueValueGeneration;
    }

    public void setUniqueValueGeneration(UniqueValueGeneration uniqueValueGeneration) {
        this.uniqueValueGeneration = uniqueValueGeneration;
    }

    /** Columns the framework keeps encrypted carry an S-type (SCHAR, SBLOB). */
    public boolean isEncrypted() {
        return dataType != null && (dataType.equals("SCHAR") || dataType.equals("SBLOB"));
    }

    public boolean isEncryptedColumn() {
        return isEncrypted();
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return tableName + "." + columnName + " " + dataType;
    }
}
