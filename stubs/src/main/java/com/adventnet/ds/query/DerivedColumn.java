// Stand-in for the maker's persistence framework: a sub-query used as a column (in a select list or
// as the value of an IN / EQUAL criteria).
package com.adventnet.ds.query;

public class DerivedColumn extends Column {

    private static final long serialVersionUID = 1L;

    private final Query subQuery;

    public DerivedColumn(String columnAlias, Query subQuery) {
        super(null, columnAlias, columnAlias);
        this.subQuery = subQuery;
    }

    public Query getSubQuery() {
        return subQuery;
    }

    @Override
    void writeSQL(SQLBuffer b) throws QueryConstructionException {
        b.operand(subQuery);
    }

    @Override
    public String toString() {
        return "(" + subQuery + ")";
    }
}
