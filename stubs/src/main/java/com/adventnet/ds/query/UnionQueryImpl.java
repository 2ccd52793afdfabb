// Stand-in for the maker's persistence framework: a UNION (or UNION ALL) of two queries.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class UnionQueryImpl implements UnionQuery {

    private static final long serialVersionUID = 1L;

    private final Query left;
    private final Query right;
    private final boolean retainDuplicates;
    private List<SortColumn> sortColumns = new ArrayList<SortColumn>();
    private Range range;

    public UnionQueryImpl(Query left, Query right, boolean retainDuplicates) {
        this.left = left;
        this.right = right;
        this.retainDuplicates = retainDuplicates;
    }

    @Override
    public UnionQuery union(Query query, boolean retainDuplicates) {
        return new UnionQueryImpl(this, query, retainDuplicates);
    }

    @Override
    public Query getLeftQuery() {
        return left;
    }

    @Override
    public Query getRightQuery() {
        return right;
    }

    public boolean isRetainDuplicateRows() {
        return retainDuplicates;
    }

    @Override
    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    @Override
    public List<SortColumn> getSortColumns() {
        return sortColumns;
    }

    @Override
    public void setRange(Range range) {
        this.range = range;
    }

    @Override
    public void writeSQL(SQLBuffer b) throws QueryConstructionException {
        b.append("(");
        left.writeSQL(b);
        b.append(retainDuplicates ? ") UNION ALL (" : ") UNION (");
        right.writeSQL(b);
        b.append(")");
        if (!sortColumns.isEmpty()) {
            b.append(" ORDER BY ");
            for (int i = 0; i < sortColumns.size(); i++) {
                if (i > 0) {
                    b.append(", ");
                }
                // after a union only the result's column names can be sorted on
                b.alias(outputName(sortColumns.get(i).getColumn())).append(sortColumns.get(i).isAscending() ? " ASC" : " DESC");
            }
        }
        if (range != null) {
            range.writeSQL(b);
        }
    }

    /** The name the union's result gives the column: that of the first query's select column it is. */
    private String outputName(Column column) {
        Query first = left;
        while (first instanceof UnionQuery) {
            first = ((UnionQuery) first).getLeftQuery();
        }
        if (first instanceof SelectQuery) {
            for (Column c : ((SelectQuery) first).getSelectColumns()) {
                if (c.sameExpression(column)) {
                    return c.getLabel();
                }
            }
        }
        return column.getLabel();
    }

    @Override
    public Object clone() {
        try {
            UnionQueryImpl q = (UnionQueryImpl) super.clone();
            q.sortColumns = new ArrayList<SortColumn>(sortColumns);
            return q;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        try {
            return SQLBuffer.of(this, true).getSQL();
        } catch (QueryConstructionException e) {
            return "UnionQuery: " + e.getMessage();
        }
    }
}
