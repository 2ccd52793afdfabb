// Stand-in for the maker's persistence framework: a DELETE of the rows of one table that meet a criteria.
package com.adventnet.ds.query;

import java.util.List;

public interface DeleteQuery {

    String getTableName();

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addJoin(Join join);

    List<Join> getJoins();
}
