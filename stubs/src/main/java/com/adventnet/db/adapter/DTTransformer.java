// Stand-in for the maker's persistence framework: turns a value of a custom data type into what is stored, and back.
package com.adventnet.db.adapter;

public interface DTTransformer {

    Object transform(String tableName, String columnName, Object value, String dataType) throws Exception;

    Object unTransform(String tableName, String columnName, Object value, String dataType) throws Exception;
}
