// Stand-in for the maker's persistence framework: a column of an index.
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;

public class IndexColumnDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ColumnDefinition column;
    private final boolean ascending;

    public IndexColumnDefinition(ColumnDefinition column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    public ColumnDefinition getColumnDefinition() {
        return column;
    }

    public boolean isAscending() {
        return ascending;
    }
}
