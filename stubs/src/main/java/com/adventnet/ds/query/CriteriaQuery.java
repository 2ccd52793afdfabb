// Stand-in for the maker's persistence framework: what the select, update and delete queries
// share, the criteria that picks their rows and the joins whose tables the criteria may name.
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

abstract class CriteriaQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    Criteria criteria;
    List<Join> joins = new ArrayList<Join>();

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public List<Join> getJoins() {
        return joins;
    }
}
