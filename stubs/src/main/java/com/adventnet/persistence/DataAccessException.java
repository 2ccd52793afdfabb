// Stand-in for the maker's persistence framework: a failed read or write of the database.
package com.adventnet.persistence;

public class DataAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    private int errorCode;

    public DataAccessException() {
        super();
    }

    public DataAccessException(String message) {
        super(message);
    }

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
        if (cause instanceof java.sql.SQLException) {
            errorCode = ((java.sql.SQLException) cause).getErrorCode();
        }
    }

    public DataAccessException(Throwable cause) {
        this(cause == null ? null : cause.getMessage(), cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
