// Stand-in for the maker's persistence framework: table metadata that cannot be found or read.
package com.adventnet.db.persistence.metadata;

public class MetaDataException extends Exception {

    private static final long serialVersionUID = 1L;

    public MetaDataException(String message) {
        super(message);
    }

    public MetaDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
