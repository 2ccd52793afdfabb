// Stand-in for the maker's persistence framework: a query object that cannot be turned into SQL.
package com.adventnet.ds.query;

public class QueryConstructionException extends Exception {

    private static final long serialVersionUID = 1L;

    public QueryConstructionException(String message) {
        super(message);
    }

    public QueryConstructionException(String message, Throwable cause) {
        super(message, cause);
    }

    public QueryConstructionException(Throwable cause) {
        super(cause);
    }
}
