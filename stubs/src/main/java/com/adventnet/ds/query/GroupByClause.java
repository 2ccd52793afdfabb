// Stand-in for the maker's persistence framework: a GROUP BY with its HAVING condition.
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupByClause implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<GroupByColumn> columns = new ArrayList<GroupByColumn>();
    private final Criteria having;

    /** The list holds GroupByColumns or Columns. */
    public GroupByClause(List columns) {
        this(columns, null);
    }

    public GroupByClause(List columns, Criteria having) {
        for (Object each : columns) {
            this.columns.add(each instanceof GroupByColumn ? (GroupByColumn) each : new GroupByColumn((Column) each, true));
        }
        this.having = having;
    }

    public List<GroupByColumn> getGroupByColumns() {
        return columns;
    }

    public Criteria getCriteriaForHavingClause() {
        return having;
    }

    /** The select columns let a grouped function be named by its position (see SelectQueryImpl.position). */
    void writeSQL(SQLBuffer b, List<Column> selectColumns) throws QueryConstructionException {
        if (!columns.isEmpty()) {
            b.append(" GROUP BY ");
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0) {
                    b.append(", ");
                }
                Column column = columns.get(i).getColumn();
                int position = SelectQueryImpl.position(column, selectColumns);
                if (position > 0) {
                    b.append(String.valueOf(position));
                } else {
                    columns.get(i).writeSQL(b);
                }
            }
        }
        if (having != null) {
            b.append(" HAVING ");
            having.writeSQL(b);
        }
    }
}
