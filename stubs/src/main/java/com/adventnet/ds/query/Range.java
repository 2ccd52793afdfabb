// Stand-in for the maker's persistence framework: the rows of a result to fetch (start index from 1,
// number of rows; 0 rows means all).
package com.adventnet.ds.query;

import java.io.Serializable;

public class Range implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int startIndex;
    private final int numberOfObjects;

    public Range(int startIndex, int numberOfObjects) {
        this.startIndex = startIndex;
        this.numberOfObjects = numberOfObjects;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getNumberOfObjects() {
        return numberOfObjects;
    }

    void writeSQL(SQLBuffer b) {
        if (numberOfObjects > 0) {
            b.append(" LIMIT " + numberOfObjects);
        }
        if (startIndex > 1) {
            b.append(" OFFSET " + (startIndex - 1));
        }
    }

    @Override
    public String toString() {
        return "Range(" + startIndex + ", " + numberOfObjects + ")";
    }
}
