/*
 * Carries the failing field and its message separately, in addition to the combined exception
 * message.
 */
package com.adventnet.passtrix.saml.exceptions;

/**
 * A submitted SAML setting failed validation: which field, and the message shown for it.
 */
public class SamlDataValidationException extends Exception {

    private final String field;
    private final String errorMessage;

    public SamlDataValidationException(String field, String errorMessage) {
        // The exception message joins the two, so field issuer with message empty gives "issuer:
        // empty".
        super(field + ": " + errorMessage);
        this.field = field;
        this.errorMessage = errorMessage;
    }

    public String getField() {
        return field;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
