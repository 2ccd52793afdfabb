// Stand-in for the maker's persistence framework: a SELECT built from tables, joins, columns and
// clauses, written as PostgreSQL with its values bound.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl extends CriteriaQuery implements SelectQuery {

    private static final long serialVersionUID = 1L;

    private Table baseTable;
    private List<Column> selectColumns = new ArrayList<Column>();
    private List<SortColumn> sortColumns = new ArrayList<SortColumn>();
    private GroupByClause groupByClause;
    private boolean distinct;
    private Range range;

    public SelectQueryImpl(Table baseTable) {
        this.baseTable = baseTable;
    }

    public Table getBaseTable() {
        return baseTable;
    }

    @Override
    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    @Override
    public void addSelectColumns(List columns) {
        for (Object each : columns) {
            selectColumns.add((Column) each);
        }
    }

    @Override
    public void removeSelectColumn(Column column) {
        selectColumns.remove(column);
    }

    @Override
    public void removeSelectColumn(int index) {
        selectColumns.remove(index);
    }

    @Override
    public List<Column> getSelectColumns() {
        return selectColumns;
    }

    @Override
    public Column getSelectColumn(int index) {
        return selectColumns.get(index);
    }

    /** The base table and the tables the joins bring in, each once. */
    @Override
    public List<Table> getTableList() {
        List<Table> tables = new ArrayList<Table>();
        tables.add(baseTable);
        for (Join join : joins) {
            Table joined = joinedTable(join, tables);
            if (joined != null) {
                tables.add(joined);
            }
        }
        return tables;
    }

    @Override
    public List<DerivedTable> getDerivedTables() {
        List<DerivedTable> derived = new ArrayList<DerivedTable>();
        for (Table t : getTableList()) {
            if (t instanceof DerivedTable) {
                derived.add((DerivedTable) t);
            }
        }
        return derived;
    }

    /** The table of the join that is not among the tables yet (null when both are). */
    private static Table joinedTable(Join join, List<Table> present) {
        if (!contains(present, join.getReferencedTable())) {
            return join.getReferencedTable();
        }
        if (!contains(present, join.getBaseTable())) {
            return join.getBaseTable();
        }
        return null;
    }

    private static boolean contains(List<Table> tables, Table table) {
        for (Table t : tables) {
            if (t.getTableAlias().equalsIgnoreCase(table.getTableAlias())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    @Override
    public void addSortColumns(List sortColumns) {
        for (Object each : sortColumns) {
            this.sortColumns.add((SortColumn) each);
        }
    }

    @Override
    public void removeSortColumn(SortColumn sortColumn) {
        sortColumns.remove(sortColumn);
    }

    @Override
    public List<SortColumn> getSortColumns() {
        return sortColumns;
    }

    @Override
    public void setGroupByClause(GroupByClause groupByClause) {
        this.groupByClause = groupByClause;
    }

    @Override
    public GroupByClause getGroupByClause() {
        return groupByClause;
    }

    public void addGroupByColumn(Column column) {
        addGroupByColumn(new GroupByColumn(column, true));
    }

    public void addGroupByColumn(GroupByColumn column) {
        List<GroupByColumn> columns = new ArrayList<GroupByColumn>();
        Criteria having = null;
        if (groupByClause != null) {
            columns.addAll(groupByClause.getGroupByColumns());
            having = groupByClause.getCriteriaForHavingClause();
        }
        columns.add(column);
        groupByClause = new GroupByClause(columns, having);
    }

    @Override
    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    @Override
    public boolean isDistinct() {
        return distinct;
    }

    @Override
    public void setRange(Range range) {
        this.range = range;
    }

    @Override
    public Range getRange() {
        return range;
    }

    @Override
    public void writeSQL(SQLBuffer b) throws QueryConstructionException {
        b.append(distinct ? "SELECT DISTINCT " : "SELECT ");
        if (selectColumns.isEmpty()) {
            throw new QueryConstructionException("No select column in the query on " + baseTable);
        }
        for (int i = 0; i < selectColumns.size(); i++) {
            if (i > 0) {
                b.append(", ");
            }
            Column column = selectColumns.get(i);
            b.decrypted(column);
            if (column.getColumnAlias() != null && !"*".equals(column.getColumnName())) {
                b.append(" AS ").alias(column.getColumnAlias());
            } else if (!column.isFunction() && column.isEncrypted()) {
                b.append(" AS ").alias(column.getColumnName());
            }
        }
        b.append(" FROM ");
        baseTable.writeSQL(b);
        List<Table> present = new ArrayList<Table>();
        present.add(baseTable);
        for (Join join : joins) {
            Table joined = joinedTable(join, present);
            if (joined == null) {
                throw new QueryConstructionException("Join adds no new table: " + join);
            }
            present.add(joined);
            join.writeSQL(b, joined);
        }
        if (criteria != null) {
            b.append(" WHERE ");
            criteria.writeSQL(b);
        }
        if (groupByClause != null) {
            groupByClause.writeSQL(b, selectColumns);
        }
        if (!sortColumns.isEmpty()) {
            b.append(" ORDER BY ");
            for (int i = 0; i < sortColumns.size(); i++) {
                if (i > 0) {
                    b.append(", ");
                }
                sortColumns.get(i).writeSQL(b, selectColumns);
            }
        }
        if (range != null) {
            range.writeSQL(b);
        }
    }

    /**
     * The position (from 1) of a function, CASE or sub-query column among the select columns (its
     * alias aside), or 0.
     * GROUP BY and ORDER BY name such a column by its position: written again, its values would be
     * other parameters, and PostgreSQL would not take it for the selected expression.
     */
    static int position(Column column, List<Column> selectColumns) {
        if (!column.isFunction() && !(column instanceof DerivedColumn)) {
            return 0;
        }
        for (int i = 0; i < selectColumns.size(); i++) {
            if (selectColumns.get(i).sameExpression(column)) {
                return i + 1;
            }
        }
        return 0;
    }

    @Override
    public Object clone() {
        try {
            SelectQueryImpl q = (SelectQueryImpl) super.clone();
            q.selectColumns = new ArrayList<Column>(selectColumns);
            q.joins = new ArrayList<Join>(joins);
            q.sortColumns = new ArrayList<SortColumn>(sortColumns);
            return q;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object deepClone() {
        return clone();
    }

    @Override
    public String toString() {
        try {
            return SQLBuffer.of(this, true).getSQL();
        } catch (QueryConstructionException e) {
            return "SelectQuery on " + baseTable + ": " + e.getMessage();
        }
    }
}
