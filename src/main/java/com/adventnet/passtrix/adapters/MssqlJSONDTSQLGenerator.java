/*
 * Generates SQL fragments for the JSON type on SQL Server. Columns are declared as NVARCHAR(MAX),
 * and values are written through toString. Encryption, decryption and case handling pass the text
 * through unchanged. Default values are rejected with an exception, and getSQLForIndexColumn
 * returns null.
 */
package com.adventnet.passtrix.adapters;

import com.adventnet.db.adapter.Ansi92SQLGenerator;
import com.adventnet.db.adapter.DTSQLGenerator;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexColumnDefinition;
import com.adventnet.ds.query.Column;

import java.util.Properties;

public class MssqlJSONDTSQLGenerator implements DTSQLGenerator {

    @Override
    public String getDefaultValue(Object value) {
        throw new IllegalArgumentException("Default value for KJSON column is not supported in Postgres.");
    }

    @Override
    public String getDBDataType(ColumnDefinition colDef) {
        // colDef is ignored, so every JSON column gets the same unbounded text type.
        return "NVARCHAR(MAX)";
    }

    @Override
    public String getDTSpecificEncryptionString(Column column, String value) {
        return value;
    }

    @Override
    public String getDTSpecificDecryptionString(Column column, String value) {
        return value;
    }

    @Override
    public String getValue(Object value, int comparator, boolean caseSensitive) {
        // A null value throws NullPointerException here.
        return value.toString();
    }

    @Override
    public String handleCaseSensitive(String value, boolean caseSensitive, boolean isValue, Ansi92SQLGenerator.Clause clause) {
        return value;
    }

    @Override
    public String getSQLForIndexColumn(IndexColumnDefinition icd) {
        return null;
    }

    @Override
    public void initialize(Properties properties) throws Exception {
        // no op
    }
}
