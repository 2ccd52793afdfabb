// Stand-in for the maker's persistence framework: the SQL of a custom data type.
package com.adventnet.db.adapter;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexColumnDefinition;
import com.adventnet.ds.query.Column;

import java.util.Properties;

public interface DTSQLGenerator {

    String getDefaultValue(Object value);

    String getDBDataType(ColumnDefinition columnDefinition);

    String getDTSpecificEncryptionString(Column column, String value);

    String getDTSpecificDecryptionString(Column column, String value);

    String getValue(Object value, int comparator, boolean caseSensitive);

    String handleCaseSensitive(String value, boolean caseSensitive, boolean isValue, Ansi92SQLGenerator.Clause clause);

    String getSQLForIndexColumn(IndexColumnDefinition indexColumn);

    void initialize(Properties properties) throws Exception;
}
