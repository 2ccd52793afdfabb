package com.adventnet.passtrix.adapters;

import com.adventnet.db.adapter.Ansi92SQLGenerator;
import com.adventnet.db.adapter.DTSQLGenerator;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexColumnDefinition;
import com.adventnet.ds.query.Column;

import java.util.Properties;

/**
 * SQL for KJSON columns on MSSQL: NVARCHAR(MAX) text with no default values and no index column
 * SQL. Encryption and case handling pass the string through unchanged.
 */
public class MssqlJSONDTSQLGenerator implements DTSQLGenerator {

    @Override
    public String getDefaultValue(Object paramObject) {
        throw new IllegalArgumentException("Default value for KJSON column is not supported in Postgres.");
    }

    @Override
    public String getDBDataType(ColumnDefinition colDef) {
        return "NVARCHAR(MAX)";
    }

    @Override
    public String getDTSpecificEncryptionString(Column column, String paramString) {
        return paramString;
    }

    @Override
    public String getDTSpecificDecryptionString(Column column, String paramString) {
        return paramString;
    }

    @Override
    public String getValue(Object paramObject, int paramInt, boolean paramBoolean) {
        // Values go into SQL as their toString text, so a null value throws here.
        String valueColVal = paramObject.toString();
        return valueColVal;
    }

    @Override
    public String handleCaseSensitive(String paramString, boolean paramBoolean1, boolean paramBoolean2, Ansi92SQLGenerator.Clause paramClause) {
        return paramString;
    }

    @Override
    public String getSQLForIndexColumn(IndexColumnDefinition icd) {
        // No SQL is generated for an index on this column.
        return null;
    }

    @Override
    public void initialize(Properties paramProperties) throws Exception {
        // no op
    }
}
