// Stand-in for the maker's persistence framework: a SELECT built from tables, joins, columns and clauses.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery extends Query {

    void addSelectColumn(Column column);

    void addSelectColumns(List columns);

    void removeSelectColumn(Column column);

    void removeSelectColumn(int index);

    Column getSelectColumn(int index);

    List<Column> getSelectColumns();

    void addJoin(Join join);

    List<Join> getJoins();

    List<Table> getTableList();

    List<DerivedTable> getDerivedTables();

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addSortColumn(SortColumn sortColumn);

    void addSortColumns(List sortColumns);

    void removeSortColumn(SortColumn sortColumn);

    List<SortColumn> getSortColumns();

    void setGroupByClause(GroupByClause groupByClause);

    GroupByClause getGroupByClause();

    void setDistinct(boolean distinct);

    boolean isDistinct();

    void setRange(Range range);

    Range getRange();
}
