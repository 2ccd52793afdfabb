// Stand-in for the maker's persistence framework: how a key column gets its values (here: generated
// by the database, as an identity or serial column).
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;

public class UniqueValueGeneration implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String generatorName;

    public UniqueValueGeneration(String generatorName) {
        this.generatorName = generatorName;
    }

    public String getGeneratorName() {
        return generatorName;
    }

    public boolean isInstanceSpecificSequenceGeneratorEnabled() {
        return false;
    }

    public String getGeneratorNameForTemplateInstance(String tableName, String columnName) {
        return tableName + "." + columnName;
    }
}
