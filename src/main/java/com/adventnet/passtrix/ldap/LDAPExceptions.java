/*
 * Groups two checked exceptions, for search-control and injection failures, with string markers
 * naming LDAP exception types and an error code. The private constructor throws, so the class
 * cannot be instantiated.
 */
package com.adventnet.passtrix.ldap;

public class LDAPExceptions {

    private LDAPExceptions() {
        throw new IllegalStateException("Utility class");
    }

    public static class SearchControlException extends Exception {

        public SearchControlException(String message) {
            super(message);
        }
    }
    
    public static final String AUTHENTICATION = "AuthenticationException";
    public static final String COMMUNICATION = "CommunicationException";
    public static final String OPERATION_NOT_SUPPORTED = "error code 12 ";
    public static final String AUTHENTICATION_MSG = "exception.contains(\"AuthenticationException\") is true so returning 1";

    public static class LDAPInjectionException extends Exception {
		public LDAPInjectionException(String message) {
			super(message);
		}
	}
}
