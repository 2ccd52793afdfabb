// Stand-in for the maker's persistence framework: the registry of custom data types (none is registered unless the program adds one).
package com.adventnet.db.persistence.metadata;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataTypeManager {

    private static final Map<String, DataTypeDefinition> TYPES = new ConcurrentHashMap<String, DataTypeDefinition>();

    private DataTypeManager() {
    }

    public static void addDataType(DataTypeDefinition definition) {
        TYPES.put(definition.getName(), definition);
    }

    public static boolean isDataTypeSupported(String dataType) {
        return dataType != null && TYPES.containsKey(dataType);
    }

    public static DataTypeDefinition getDataTypeDefinition(String dataType) {
        return dataType == null ? null : TYPES.get(dataType);
    }
}
