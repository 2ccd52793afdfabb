// Stand-in for the maker's persistence framework: the tables a data-dictionary file describes.
package com.adventnet.db.persistence.metadata;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataDictionary {

    private final Map<String, TableDefinition> tables = new LinkedHashMap<String, TableDefinition>();

    public void addTableDefinition(TableDefinition td) {
        tables.put(td.getTableName().toLowerCase(Locale.ROOT), td);
    }

    public TableDefinition getTableDefinitionByName(String tableName) {
        return tableName == null ? null : tables.get(tableName.toLowerCase(Locale.ROOT));
    }

    public List<TableDefinition> getTableDefinitions() {
        return new java.util.ArrayList<TableDefinition>(tables.values());
    }
}
