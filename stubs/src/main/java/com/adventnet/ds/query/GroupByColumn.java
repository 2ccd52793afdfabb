// Stand-in for the maker's persistence framework: a column of a GROUP BY.
package com.adventnet.ds.query;

import java.io.Serializable;

public class GroupByColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Column column;
    private final boolean caseSensitive;

    public GroupByColumn(Column column, boolean caseSensitive) {
        this.column = column;
        this.caseSensitive = caseSensitive;
    }

    public Column getColumn() {
        return column;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    void writeSQL(SQLBuffer b) throws QueryConstructionException {
        column.writeSQL(b);
    }

    @Override
    public String toString() {
        return String.valueOf(column);
    }
}
