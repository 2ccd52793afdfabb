// Stand-in for the maker's persistence framework: a sub-query used as a table under an alias.
package com.adventnet.ds.query;

public class DerivedTable extends Table {

    private static final long serialVersionUID = 1L;

    private final Query subQuery;

    public DerivedTable(String tableAlias, Query subQuery) {
        super(tableAlias, tableAlias);
        this.subQuery = subQuery;
    }

    public Query getSubQuery() {
        return subQuery;
    }

    @Override
    void writeSQL(SQLBuffer b) throws QueryConstructionException {
        b.append("(");
        subQuery.writeSQL(b);
        b.append(") ").name(getTableAlias());
    }
}
