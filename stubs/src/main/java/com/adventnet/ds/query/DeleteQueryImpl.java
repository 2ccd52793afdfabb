// Stand-in for the maker's persistence framework: a DELETE of the rows of one table that meet a
// criteria (the criteria may name joined tables).
package com.adventnet.ds.query;

public class DeleteQueryImpl extends CriteriaQuery implements DeleteQuery {

    private final String tableName;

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
    public String toString() {
        return "DELETE FROM " + tableName + " WHERE " + criteria;
    }
}
