/*
 * Passes JSON values through unchanged on write, and on read turns them into strings while keeping
 * null as null.
 */
package com.adventnet.passtrix.adapters;

import com.adventnet.db.adapter.DTTransformer;

public class MssqlJSONDTTransformer implements DTTransformer {


    @Override
    public Object transform(String tableName, String columnName, Object value, String dataType) throws Exception {
           return value;
    }

    @Override
    public Object unTransform(String tableName, String columnName, Object value, String dataType) throws Exception {
        // String.valueOf would turn null into "null", hence the explicit check.
        return (value == null) ? null : String.valueOf(value);
    }
}
