// Stand-in for the RSA SecurID authentication agent API: no SecurID server can be reached from here, so every check is denied; it never reports success.
package com.rsa.authagent.authapi;

/**
 * One authentication exchange. With no SecurID server to ask, no user and no passcode is known, so
 * check answers ACCESS_DENIED.
 */
public class AuthSession {
    public static final int ACCESS_OK = 0;
    public static final int ACCESS_DENIED = 1;
    private String lockedUser;
    private boolean closed;
    private int authStatus = ACCESS_DENIED;

    AuthSession() {
    }

    public int lock(String userName) throws AuthAgentException {
        if (closed) {
            throw new AuthAgentException("Session closed");
        }
        lockedUser = userName;
        return ACCESS_OK;
    }

    public int check(String userName, String passcode) throws AuthAgentException {
        if (closed) {
            throw new AuthAgentException("Session closed");
        }
        // Always denied without contacting any server; the real session can return ACCESS_OK for a
        // valid passcode.
        authStatus = ACCESS_DENIED;
        return authStatus;
    }

    /** The answer of the last check. */
    public int getAuthStatus() {
        return authStatus;
    }

    public void close() {
        closed = true;
        lockedUser = null;
    }
}
