// Stand-in for the maker's persistence framework: a DELETE of the rows of one table that meet a
// criteria (the criteria may name joined tables).
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class DeleteQueryImpl implements DeleteQuery {

    private final String tableName;
    private Criteria criteria;
    private final List<Join> joins = new ArrayList<Join>();

    public DeleteQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    public DeleteQueryImpl(Table table) {
        this(table.getTableName());
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public Criteria getCriteria() {
        return criteria;
    }

    @Override
    public void addJoin(Join join) {
        joins.add(join);
    }

    @Override
    public List<Join> getJoins() {
        return joins;
    }

    @Override
    public String toString() {
        return "DELETE FROM " + tableName + " WHERE " + criteria;
    }
}
