// Stand-in for the maker's persistence framework: the primary key of a table.
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrimaryKeyDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private final List<String> columnList = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getColumnList() {
        return columnList;
    }

    public void addColumnName(String columnName) {
        columnList.add(columnName);
    }
}
