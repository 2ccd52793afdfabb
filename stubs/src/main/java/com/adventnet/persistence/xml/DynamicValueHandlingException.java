// Stand-in for the maker's persistence framework: a value of a data file that refers to another
// row's value and cannot be resolved.
package com.adventnet.persistence.xml;

public class DynamicValueHandlingException extends Exception {

    private static final long serialVersionUID = 1L;

    public DynamicValueHandlingException(String message) {
        super(message);
    }

    public DynamicValueHandlingException(String message, Throwable cause) {
        super(message, cause);
    }
}
