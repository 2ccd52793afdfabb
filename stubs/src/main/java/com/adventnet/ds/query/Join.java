// Stand-in for the maker's persistence framework: an inner or left join of a table onto a query.
package com.adventnet.ds.query;

import java.io.Serializable;

public class Join implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;

    private final Table baseTable;
    private final Table referencedTable;
    private final Criteria criteria;
    private final int joinType;

    public Join(Table baseTable, Table referencedTable, Criteria criteria, int joinType) {
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.criteria = criteria;
        this.joinType = joinType;
    }

    public Join(Table baseTable, Table referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this(baseTable, referencedTable, columns(baseTable, referencedTable, baseColumns, referencedColumns), joinType);
    }

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this(new Table(baseTable), new Table(referencedTable), baseColumns, referencedColumns, joinType);
    }

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns,
            String baseAlias, String referencedAlias, int joinType) {
        this(new Table(baseTable, baseAlias), new Table(referencedTable, referencedAlias), baseColumns, referencedColumns, joinType);
    }

    public Join(String baseTable, String referencedTable, Criteria criteria, int joinType) {
        this(new Table(baseTable), new Table(referencedTable), criteria, joinType);
    }

    private static Criteria columns(Table base, Table ref, String[] baseColumns, String[] refColumns) {
        if (baseColumns.length != refColumns.length) {
            throw new IllegalArgumentException("Join columns differ in number: " + base + " / " + ref);
        }
        Criteria c = null;
        for (int i = 0; i < baseColumns.length; i++) {
            Criteria each = new Criteria(Column.getColumn(base.getTableAlias(), baseColumns[i]),
                    Column.getColumn(ref.getTableAlias(), refColumns[i]), QueryConstants.EQUAL);
            c = c == null ? each : c.and(each);
        }
        return c;
    }

    public Table getBaseTable() {
        return baseTable;
    }

    public Table getReferencedTable() {
        return referencedTable;
    }

    public String getBaseTableName() {
        return baseTable.getTableName();
    }

    public String getReferencedTableName() {
        return referencedTable.getTableName();
    }

    public String getBaseTableAlias() {
        return baseTable.getTableAlias();
    }

    public String getReferencedTableAlias() {
        return referencedTable.getTableAlias();
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public int getJoinType() {
        return joinType;
    }

    /** Writes " INNER JOIN table ON ..." for the given table, the one of the two that the query does not hold yet. */
    void writeSQL(SQLBuffer b, Table joined) throws QueryConstructionException {
        b.append(joinType == LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ");
        joined.writeSQL(b);
        b.append(" ON ");
        if (criteria == null) {
            b.append("TRUE");
        } else {
            criteria.writeSQL(b);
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

    @Override
    public String toString() {
        return (joinType == LEFT_JOIN ? "LEFT JOIN " : "INNER JOIN ") + baseTable + " / " + referencedTable + " ON " + criteria;
    }
}
