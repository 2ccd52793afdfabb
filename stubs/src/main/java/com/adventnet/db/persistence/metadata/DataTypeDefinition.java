// Stand-in for the maker's persistence framework: a registered custom data type.
package com.adventnet.db.persistence.metadata;

import com.adventnet.db.adapter.DTSQLGenerator;

import java.util.HashMap;
import java.util.Map;

public class DataTypeDefinition {

    private final String name;
    private final String baseType;
    private final DataTypeMetaInfo metaInfo;
    private final Map<String, DTSQLGenerator> sqlGenerators = new HashMap<String, DTSQLGenerator>();

    public DataTypeDefinition(String name, String baseType, DataTypeMetaInfo metaInfo) {
        this.name = name;
        this.baseType = baseType;
        this.metaInfo = metaInfo;
    }

    public String getName() {
        return name;
    }

    /** The type this one is built on, or null for a type of its own. */
    public String getBaseType() {
        return baseType;
    }

    public DataTypeMetaInfo getMetaInfo() {
        return metaInfo;
    }

    public void setDTSQLGenerator(String dbType, DTSQLGenerator generator) {
        sqlGenerators.put(dbType, generator);
    }

    public DTSQLGenerator getDTSQLGenerator(String dbType) {
        return sqlGenerators.get(dbType);
    }
}
