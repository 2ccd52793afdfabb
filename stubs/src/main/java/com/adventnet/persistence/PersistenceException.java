// Stand-in for the maker's persistence framework: a failure while the persistence layer starts or
// serves (sequences, modules).
package com.adventnet.persistence;

public class PersistenceException extends Exception {

    private static final long serialVersionUID = 1L;

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
