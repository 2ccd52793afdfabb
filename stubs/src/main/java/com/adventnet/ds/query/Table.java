// Stand-in for the maker's persistence framework: a table of a query, with its alias.
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

public class Table implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private final String tableName;
    private final String tableAlias;

    public Table(String tableName) {
        this(tableName, tableName);
    }

    public Table(String tableName, String tableAlias) {
        this.tableName = tableName;
        this.tableAlias = tableAlias == null ? tableName : tableAlias;
    }

    public static Table getTable(String tableName) {
        return new Table(tableName);
    }

    public static Table getTable(String tableName, String tableAlias) {
        return new Table(tableName, tableAlias);
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    void writeSQL(SQLBuffer b) throws QueryConstructionException {
        b.name(tableName);
        if (!tableAlias.equalsIgnoreCase(tableName)) {
            b.append(" ").name(tableAlias);
        }
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Tables are the same when their aliases are (names compare without case, as in the database). */
    @Override
    public boolean equals(Object o) {
        if (o instanceof String) {
            return tableAlias.equalsIgnoreCase((String) o);
        }
        return o instanceof Table && tableAlias.equalsIgnoreCase(((Table) o).tableAlias)
                && tableName.equalsIgnoreCase(((Table) o).tableName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableAlias.toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return tableName.equals(tableAlias) ? tableName : tableName + " " + tableAlias;
    }
}
