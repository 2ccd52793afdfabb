// Stand-in for a RADIUS client library: sends real RADIUS Access-Requests (RFC 2865: PAP, CHAP; RFC 2548: MS-CHAP v1 and v2) over UDP to the configured server and reads its answer.
package com.theorem.radius3;

public class RADIUSException extends Exception {

    public RADIUSException(String message) {
        super(message);
    }

    public RADIUSException(String message, Throwable cause) {
        super(message, cause);
    }
}
