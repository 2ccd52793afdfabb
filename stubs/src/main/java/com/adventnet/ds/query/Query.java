// Stand-in for the maker's persistence framework: a select or a union of selects.
package com.adventnet.ds.query;

import java.io.Serializable;

public interface Query extends Cloneable, Serializable {

    /** Writes the query's SQL (without a trailing semicolon) into the buffer. */
    void writeSQL(SQLBuffer buffer) throws QueryConstructionException;

    Object clone();
}
