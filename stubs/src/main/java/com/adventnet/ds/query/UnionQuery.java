// Stand-in for the maker's persistence framework: a UNION of queries.
package com.adventnet.ds.query;

import java.util.List;

public interface UnionQuery extends Query {

    /** A union of this query and the given one; retainDuplicates makes it UNION ALL. */
    UnionQuery union(Query query, boolean retainDuplicates);

    void addSortColumn(SortColumn sortColumn);

    List<SortColumn> getSortColumns();

    void setRange(Range range);

    Query getLeftQuery();

    Query getRightQuery();
}
