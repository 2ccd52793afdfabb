// Stand-in for the maker's persistence framework: a column of an ORDER BY.
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.List;

public class SortColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Column column;
    private final boolean ascending;
    private final boolean caseSensitive;
    /** NULLS FIRST (true), NULLS LAST (false) or the database's default (null). */
    private final Boolean nullsFirst;

    public SortColumn(Column column, boolean ascending) {
        this(column, ascending, true, null);
    }

    public SortColumn(Column column, boolean ascending, boolean caseSensitive) {
        this(column, ascending, caseSensitive, null);
    }

    public SortColumn(Column column, boolean ascending, boolean caseSensitive, Boolean nullsFirst) {
        this.column = column;
        this.ascending = ascending;
        this.caseSensitive = caseSensitive;
        this.nullsFirst = nullsFirst;
    }

    public SortColumn(String tableAlias, String columnName, boolean ascending) {
        this(Column.getColumn(tableAlias, columnName), ascending);
    }

    public SortColumn(String tableAlias, String columnName, boolean ascending, boolean caseSensitive) {
        this(Column.getColumn(tableAlias, columnName), ascending, caseSensitive, null);
    }

    public SortColumn(String tableAlias, String columnName, boolean ascending, boolean caseSensitive, boolean nullsFirst) {
        this(Column.getColumn(tableAlias, columnName), ascending, caseSensitive, nullsFirst);
    }

    public Column getColumn() {
        return column;
    }

    public boolean isAscending() {
        return ascending;
    }

    void writeSQL(SQLBuffer b, List<Column> selectColumns) throws QueryConstructionException {
        int position = caseSensitive ? SelectQueryImpl.position(column, selectColumns) : 0;
        if (position > 0) {
            b.append(String.valueOf(position));
        } else if (!caseSensitive) {
            b.append("UPPER(");
            column.writeSQL(b);
            b.append("::text)");
        } else if (column.getTableAlias() == null && column.getColumnAlias() == null && !column.isFunction()) {
            // a bare name sorts by a select column's alias
            b.alias(column.getColumnName());
        } else {
            column.writeSQL(b);
        }
        b.append(ascending ? " ASC" : " DESC");
        if (nullsFirst != null) {
            b.append(nullsFirst ? " NULLS FIRST" : " NULLS LAST");
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SortColumn && ((SortColumn) o).column.equals(column) && ((SortColumn) o).ascending == ascending;
    }

    @Override
    public int hashCode() {
        return column.hashCode();
    }

    @Override
    public String toString() {
        return column + (ascending ? " ASC" : " DESC");
    }
}
